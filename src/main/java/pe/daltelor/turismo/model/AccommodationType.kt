/*
 * Enumerates accommodation kinds, each carrying a Spanish display label.
 */
package pe.daltelor.turismo.model

enum class AccommodationType(val label: String) {
    HOTEL("Hotel"),
    HOSTEL("Hostal / hospedaje"),
    LODGE("Alojamiento rural"),
    HOMESTAY("Casa hospedaje"),
    OTHER("Otro")
}
