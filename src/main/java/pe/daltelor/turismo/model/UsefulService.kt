/*
 * Holds one useful-service record as an immutable value, with only id, name, type and district
 * required.
 */
package pe.daltelor.turismo.model

/**
 * Every optional field defaults to null, both flags default to false, and priority defaults to 0.
 */
data class UsefulService(
    val id: String,
    val name: String,
    val type: UsefulServiceType,
    val district: String,
    val description: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val whatsapp: String? = null,
    val openingHours: String? = null,
    val is24Hours: Boolean = false,
    val isEmergency: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val mapQuery: String? = null,
    val notes: String? = null,
    val priority: Int = 0
)
