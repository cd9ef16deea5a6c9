/*
 * Fixed set of event categories, each paired with a Spanish label string.
 */
package pe.daltelor.turismo.model

enum class TourismEventType(val label: String) {
    FESTIVAL("Festividad"),
    CULTURAL("Cultural"),
    RELIGIOUS("Religioso"),
    FAIR("Feria"),
    SPORTS("Deportivo"),
    COMMUNITY("Comunitario"),
    OTHER("Otro"),
}
