/*
 * Lists the kinds of useful service, each paired with a Spanish display label.
 */
package pe.daltelor.turismo.model

/**
 * Declaration order sets each constant's ordinal.
 */
enum class UsefulServiceType(val label: String) {
    HEALTH("Salud"),
    POLICE("Policía"),
    MUNICIPALITY("Municipalidad"),
    TRANSPORT("Transporte"),
    MARKET("Mercado"),
    PHARMACY("Farmacia"),
    FUEL("Combustible"),
    EMERGENCY("Emergencia"),
    TOURISM("Información turística"),
    OTHER("Otro")
}
