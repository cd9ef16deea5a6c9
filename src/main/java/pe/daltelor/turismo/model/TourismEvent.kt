/*
 * Immutable record of one tourism event; optional details default to null, flags to false and
 * photos to an empty list.
 */
package pe.daltelor.turismo.model

data class TourismEvent(
    val id: String,
    val name: String,
    val type: TourismEventType,
    val district: String,
    val shortDescription: String,
    val description: String,
    val venue: String? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val annual: Boolean = false,
    val recurrenceLabel: String? = null,
    val schedule: String? = null,
    val admission: String? = null,
    val organizer: String? = null,
    val phone: String? = null,
    val whatsapp: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val mapQuery: String? = null,
    val featured: Boolean = false,
    val photos: List<TourismEventPhoto> = emptyList(),
) {
    /**
     * First photo flagged as cover, else the first photo in list order, else null for an empty
     * list.
     */
    val coverPhoto: TourismEventPhoto?
        get() = photos.firstOrNull { it.isCover } ?: photos.firstOrNull()
}
