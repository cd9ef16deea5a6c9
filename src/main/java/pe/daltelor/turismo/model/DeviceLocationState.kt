/*
 * Lists four data-free states describing device location availability.
 */
package pe.daltelor.turismo.model

enum class DeviceLocationState {
    IDLE,
    LOADING,
    READY,
    UNAVAILABLE
}
