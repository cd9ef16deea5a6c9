/*
 * Deprecated alias that forwards every TourismRepository call to its own LocalTourismRepository.
 */
package pe.daltelor.turismo.data

@Deprecated("Usa LocalTourismRepository")
class FakeTourismRepository : TourismRepository by LocalTourismRepository()
