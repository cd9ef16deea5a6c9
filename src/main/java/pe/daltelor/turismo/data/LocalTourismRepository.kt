/*
 * Serves a fixed, in-memory catalogue of nine tourist sites in the province of Grau, Apurímac,
 * through the TourismRepository queries. The catalogue is one read-only list built when an
 * instance is constructed. Every query reads that list and none changes it, so calls can come in
 * any order and repeat with the same result. getSites hands back the list itself. getSite,
 * getFeaturedSites and getByCategory scan it in declaration order: the first stops at a match, and
 * the other two copy their matches into new lists.
 */
package pe.daltelor.turismo.data

import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.SitePhoto
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.model.VisualStyle

/**
 * Takes no constructor arguments and keeps no mutable state, since its only field is the site
 * list. Two instances therefore hold equal but separate lists; one example is the instance
 * FakeTourismRepository creates for its delegation. The class itself reads no files or network, so
 * changing the catalogue means editing the entries below. Their order matters, because it is the
 * order in which every query returns sites.
 */
class LocalTourismRepository : TourismRepository {
    /**
     * Nine entries: the first four are SiteCategory.NATURE and the other five
     * SiteCategory.CULTURE, and eight have isFeatured set, all but iglesia-curasco. Every id is
     * distinct, so getSite finds at most one match. Arguments an entry leaves out, such as photos
     * or admission, take TouristSite's default values. Only the Lliullita and Occocco lagoons set
     * coordinatesExact. The vicuña centre reuses the Lliullita coordinates, and the bridge and the
     * Vilcabamba church share one point, each marked by a referential coordinateNote. All mapX and
     * mapY values lie between 0.21 and 0.73.
     */
    private val sites = listOf(
        TouristSite(
            id = "laguna-lliullita",
            name = "Laguna de Lliullita",
            district = "Chuquibambilla",
            category = SiteCategory.NATURE,
            eyebrow = "PAISAJE ALTOANDINO",
            shortDescription = "Agua azul, puna y montañas a más de 4 500 metros de altitud.",
            description = "La Laguna de Lliullita pertenece a la comunidad de Ccotro Runcohuasi, en Chuquibambilla. Es un paisaje de puna donde el espejo de agua, el ichu y los relieves altoandinos crean una experiencia especialmente fotográfica.",
            visitTip = "Lleva abrigo, agua y protección solar. Por la altitud, camina con calma y confirma localmente el estado de la vía antes de salir.",
            altitude = "4 592 m s. n. m.",
            access = "Desde Chuquibambilla por vía terrestre",
            visitingHours = "Visita diurna recomendada",
            bestSeason = "Preferible en temporada seca",
            admission = "Consultar condiciones de ingreso localmente",
            activities = listOf("Paisaje", "Fotografía", "Paseos en bote"),
            photos = listOf(
                SitePhoto(
                    url = "https://mindtrip.ai/attractions/1610/2b31/111f/070a/500d/a759/18fb/0294",
                    caption = "Laguna de Lliullita y paisaje altoandino",
                    credit = "Mindtrip · imagen web de referencia",
                ),
            ),
            visualStyle = VisualStyle.LAGOON,
            mapX = 0.46f,
            mapY = 0.25f,
            mapQuery = "Laguna de Lliullita, Chuquibambilla, Grau, Apurímac, Perú",
            latitude = -14.0007,
            longitude = -72.8006,
            coordinatesExact = true,
            coordinateNote = "Ubicación cartográfica del espejo de agua",
            verified = true,
            isFeatured = true,
            sourceLabel = "Inventario de Recursos Turísticos · MINCETUR",
        ),
        TouristSite(
            id = "vicunas-lliullita",
            name = "Conservación de Vicuñas de Lliullita",
            district = "Chuquibambilla",
            category = SiteCategory.NATURE,
            eyebrow = "FAUNA Y COMUNIDAD",
            shortDescription = "Vicuñas, vida rural y conservación en un entorno de puna.",
            description = "El Centro de Conservación de Vicuñas de Lliullita pertenece a la comunidad de Ccotro Runcohuasi. El espacio está orientado a la conservación y al manejo responsable de la vicuña, acercando al visitante a la fauna y al paisaje de altura.",
            visitTip = "Mantén distancia de los animales, evita ruidos fuertes y sigue siempre las indicaciones de la comunidad.",
            altitude = "4 639 m s. n. m.",
            access = "18 km desde Chuquibambilla + 1 km a pie",
            visitingHours = "09:00–16:00 (referencia MINCETUR)",
            bestSeason = "Visita coordinada con la comunidad",
            admission = "Ingreso libre según ficha; coordinar visita",
            activities = listOf("Vicuñas", "Paisaje", "Fotografía"),
            photos = listOf(
                SitePhoto(
                    url = "https://bolivia.wcs.org/Portals/14/Noticias/Vicu%C3%B1a_Mileniusz%20Spanowicz_WCS_1.jpg",
                    caption = "Vicuñas altoandinas · imagen referencial de la especie",
                    credit = "WCS Bolivia",
                    isReference = true,
                ),
            ),
            visualStyle = VisualStyle.VICUNA,
            mapX = 0.56f,
            mapY = 0.21f,
            mapQuery = "Centro de Conservación de Vicuñas de Lliullita, Chuquibambilla, Grau, Apurímac, Perú",
            latitude = -14.0007,
            longitude = -72.8006,
            coordinatesExact = false,
            coordinateNote = "Sector Lliullita · posición referencial",
            verified = true,
            isFeatured = true,
            sourceLabel = "Inventario de Recursos Turísticos · MINCETUR",
        ),
        TouristSite(
            id = "bosque-manzanani",
            name = "Bosque de Piedras de Manzanani",
            district = "Chuquibambilla",
            category = SiteCategory.NATURE,
            eyebrow = "FORMACIONES ROCOSAS",
            shortDescription = "Esculturas naturales, pajonales y senderos de alta montaña.",
            description = "En la comunidad de Cotahuarcay, las formaciones rocosas de Manzanani se levantan entre pajonales y pastizales. La erosión ha creado formas singulares que convierten el recorrido en una experiencia de caminata, observación y paisaje.",
            visitTip = "La ruta incluye caminata. Usa calzado con buen agarre, lleva agua suficiente y procura iniciar temprano.",
            altitude = "4 500 m s. n. m.",
            access = "Vía terrestre + caminata",
            visitingHours = "Visita diurna recomendada",
            bestSeason = "Todo el año, según clima",
            admission = "Consultar localmente",
            activities = listOf("Trekking", "Paisaje", "Aves", "Camping"),
            visualStyle = VisualStyle.STONE_FOREST,
            mapX = 0.31f,
            mapY = 0.33f,
            mapQuery = "Bosque de Piedras de Manzanani, Chuquibambilla, Grau, Apurímac, Perú",
            latitude = -14.19103,
            longitude = -72.78320,
            coordinatesExact = false,
            coordinateNote = "Comunidad de Cotahuarcay · posición referencial",
            verified = true,
            isFeatured = true,
            sourceLabel = "Inventario de Recursos Turísticos · MINCETUR",
        ),
        TouristSite(
            id = "laguna-occocco",
            name = "Laguna Occocco",
            district = "Chuquibambilla",
            category = SiteCategory.NATURE,
            eyebrow = "AGUA Y PUNA",
            shortDescription = "Un espejo de agua altoandino para contemplar flora, fauna y paisaje.",
            description = "La Laguna Occocco forma parte del paisaje altoandino de Grau. Su entorno de puna reúne agua, vegetación y fauna local, con buenas condiciones para observación de paisaje y fotografía responsable.",
            visitTip = "Evita dejar residuos y mantente en los senderos utilizados localmente. Lleva ropa para cambios bruscos de temperatura.",
            altitude = "Zona altoandina",
            access = "Acceso terrestre + caminata final",
            visitingHours = "Visita diurna recomendada",
            bestSeason = "Según condiciones climáticas",
            activities = listOf("Trekking", "Aves", "Fotografía", "Paisaje"),
            visualStyle = VisualStyle.LAGOON,
            mapX = 0.65f,
            mapY = 0.32f,
            mapQuery = "Laguna Occocco, Grau, Apurímac, Perú",
            latitude = -14.0457,
            longitude = -72.7804,
            coordinatesExact = true,
            coordinateNote = "Ubicación cartográfica del espejo de agua",
            verified = false,
            isFeatured = true,
            sourceLabel = "Inventario Nacional de Recursos Turísticos · MINCETUR",
        ),
        TouristSite(
            id = "templo-ayrihuanca",
            name = "Templo Colonial de Ayrihuanca",
            district = "Micaela Bastidas",
            category = SiteCategory.CULTURE,
            eyebrow = "PATRIMONIO RELIGIOSO",
            shortDescription = "Barroco mestizo, sillar y memoria cultural en Ayrihuanca.",
            description = "El templo de Ayrihuanca es una construcción religiosa de época colonial con presencia de sillar, cal y piedra. Su arquitectura y los bienes culturales de su interior lo convierten en una parada clave para comprender la historia de Grau.",
            visitTip = "Visita con respeto, consulta el acceso al interior y evita tocar bienes o elementos patrimoniales.",
            altitude = "3 530 m s. n. m.",
            access = "30 km desde Chuquibambilla + breve tramo a pie",
            visitingHours = "08:00–17:00 (referencia MINCETUR)",
            bestSeason = "Todo el año",
            admission = "Ingreso libre según ficha de referencia",
            heritageNote = "Patrimonio Cultural de la Nación",
            activities = listOf("Arquitectura", "Historia", "Fotografía", "Festividad religiosa"),
            photos = listOf(
                SitePhoto(
                    url = "https://d1vv3l16eo9v1l.cloudfront.net/turismo/653/469282.jpg",
                    caption = "Templo Colonial de Ayrihuanca",
                    credit = "Drago DataHub · referencia visual",
                ),
            ),
            visualStyle = VisualStyle.CHURCH,
            mapX = 0.73f,
            mapY = 0.53f,
            mapQuery = "Templo Colonial de Ayrihuanca, Micaela Bastidas, Grau, Apurímac, Perú",
            latitude = -14.11526,
            longitude = -72.61432,
            coordinatesExact = false,
            coordinateNote = "Centro poblado de Ayrihuanca · referencia",
            verified = true,
            isFeatured = true,
            sourceLabel = "Inventario de Recursos Turísticos · MINCETUR",
        ),
        TouristSite(
            id = "iglesia-mamara",
            name = "Templo San Miguel de Mamara",
            district = "Mamara",
            category = SiteCategory.CULTURE,
            eyebrow = "HISTORIA DE GRAU",
            shortDescription = "Arquitectura religiosa histórica y uno de los símbolos culturales de la provincia.",
            description = "Mamara conserva un valioso paisaje urbano y religioso. Su iglesia constituye uno de los referentes patrimoniales más reconocidos de la provincia de Grau y forma parte de la memoria arquitectónica de Apurímac.",
            visitTip = "Aprovecha la visita para caminar por el entorno tradicional y preguntar por festividades y costumbres locales.",
            altitude = "3 470 m s. n. m. (referencia INEI)",
            bestSeason = "Todo el año",
            heritageNote = "Monumento histórico reconocido",
            activities = listOf("Arquitectura", "Cultura", "Caminata urbana", "Fotografía"),
            photos = listOf(
                SitePhoto(
                    url = "https://perupatrimoniocultural.files.wordpress.com/2022/04/foto-inicio-mamara.jpg?w=1200",
                    caption = "Iglesia San Miguel Arcángel de Mamara",
                    credit = "Instituto de Investigaciones del Patrimonio Cultural · referencia visual",
                ),
            ),
            visualStyle = VisualStyle.CHURCH,
            mapX = 0.62f,
            mapY = 0.67f,
            mapQuery = "Templo San Miguel de Mamara, Mamara, Grau, Apurímac, Perú",
            latitude = -14.22880,
            longitude = -72.59053,
            coordinatesExact = false,
            coordinateNote = "Centro urbano de Mamara · referencia",
            verified = true,
            isFeatured = true,
            sourceLabel = "Ministerio de Cultura · referencias patrimoniales",
        ),
        TouristSite(
            id = "puente-san-nicolas",
            name = "Puente Colonial de San Nicolás",
            district = "Vilcabamba",
            category = SiteCategory.CULTURE,
            eyebrow = "INGENIERÍA COLONIAL",
            shortDescription = "Puente histórico de cal y canto sobre el río Vilcabamba.",
            description = "El Puente de San Nicolás es una obra histórica asociada al paisaje cultural de Vilcabamba. Su presencia conecta caminos, memoria local y arquitectura tradicional dentro de un circuito cultural de gran valor para Grau.",
            visitTip = "Observa la estructura desde zonas seguras y evita acercarte a bordes o sectores resbalosos durante lluvias.",
            altitude = "Aprox. 2 740 m s. n. m.",
            bestSeason = "Preferible con clima estable",
            heritageNote = "Bien patrimonial reconocido en Vilcabamba",
            activities = listOf("Historia", "Arquitectura", "Paisaje", "Fotografía"),
            visualStyle = VisualStyle.BRIDGE,
            mapX = 0.41f,
            mapY = 0.64f,
            mapQuery = "Puente Colonial San Nicolás de Tolentino, Vilcabamba, Grau, Apurímac, Perú",
            latitude = -14.07772,
            longitude = -72.62499,
            coordinatesExact = false,
            coordinateNote = "Vilcabamba · ubicación referencial del recurso",
            verified = false,
            isFeatured = true,
            sourceLabel = "Ministerio de Cultura · referencias patrimoniales",
        ),
        TouristSite(
            id = "iglesia-vilcabamba",
            name = "Iglesia de Vilcabamba",
            district = "Vilcabamba",
            category = SiteCategory.CULTURE,
            eyebrow = "IDENTIDAD LOCAL",
            shortDescription = "Arquitectura religiosa en uno de los distritos históricos de Grau.",
            description = "Un punto cultural para recorrer Vilcabamba y acercarse a la arquitectura religiosa, las tradiciones y la identidad de la provincia.",
            visitTip = "Consulta con la población local por horarios, celebraciones y actividades culturales vigentes.",
            heritageNote = "Bien cultural reconocido",
            activities = listOf("Cultura", "Arquitectura", "Fotografía"),
            photos = listOf(
                SitePhoto(
                    url = "https://3.bp.blogspot.com/-5c3tE4c3Hl8/UpPWSfxRELI/AAAAAAAAANo/dabrWHQyc8U/s1600/iglesia.jpg",
                    caption = "Iglesia de Vilcabamba",
                    credit = "Archivo web Yo Amo Vilcabamba · referencia visual",
                ),
            ),
            visualStyle = VisualStyle.TOWN,
            mapX = 0.37f,
            mapY = 0.73f,
            mapQuery = "Iglesia de Vilcabamba, Grau, Apurímac, Perú",
            latitude = -14.07772,
            longitude = -72.62499,
            coordinatesExact = false,
            coordinateNote = "Centro urbano de Vilcabamba · referencia",
            verified = false,
            isFeatured = true,
            sourceLabel = "Ministerio de Cultura · referencias patrimoniales",
        ),
        TouristSite(
            id = "iglesia-curasco",
            name = "Templo Colonial de Curasco",
            district = "Curasco",
            category = SiteCategory.CULTURE,
            eyebrow = "PATRIMONIO LOCAL",
            shortDescription = "Una expresión de la historia religiosa y arquitectónica del distrito.",
            description = "El templo de Curasco se integra al conjunto de recursos culturales de Grau y ofrece una oportunidad para recorrer el distrito desde su patrimonio, su arquitectura y su historia local.",
            visitTip = "Respeta las normas del templo y consulta localmente la disponibilidad de acceso.",
            activities = listOf("Historia", "Arquitectura", "Cultura"),
            visualStyle = VisualStyle.CHURCH,
            mapX = 0.24f,
            mapY = 0.61f,
            mapQuery = "Templo de Curasco, Curasco, Grau, Apurímac, Perú",
            latitude = -14.06169,
            longitude = -72.56746,
            coordinatesExact = false,
            coordinateNote = "Centro poblado de Curasco · referencia",
            verified = false,
            isFeatured = false,
            sourceLabel = "Ficha editorial para validación local",
        ),
    )

    /**
     * Returns the stored list itself rather than a copy, so every call yields the same object
     * holding all nine sites in declaration order. That includes unfeatured ones such as
     * iglesia-curasco. The declared type is the read-only List, so callers cannot add or remove
     * sites through it. Unlike the filtering methods below, this call allocates nothing, and
     * reordering the entries above changes the order every caller receives.
     */
    override fun getSites(): List<TouristSite> = sites

    /**
     * Scans the list in order and returns the first site whose id equals the argument, or null
     * when none does. The comparison is exact, case-sensitive String equality with no trimming.
     * For example, getSite("iglesia-mamara") returns the sixth entry, while "Iglesia-Mamara" or
     * "iglesia-mamara " returns null. Because the ids are distinct, the first match is the only
     * one; were a duplicate id added, the later entry could never be returned here. For nine
     * entries the scan makes at most nine comparisons.
     */
    override fun getSite(id: String): TouristSite? = sites.find { it.id == id }

    /**
     * Keeps only the sites whose isFeatured flag is true, in declaration order, and copies them
     * into a new list on each call. With the current data that is eight sites, everything except
     * iglesia-curasco. The verified flag plays no part, so unverified sites such as laguna-occocco
     * and puente-san-nicolas are still included. If no site were featured, the result would be an
     * empty list, not null.
     */
    override fun getFeaturedSites(): List<TouristSite> = sites.filter { it.isFeatured }

    /**
     * Returns the sites of one category in declaration order. With the current entries,
     * SiteCategory.NATURE yields the first four sites, from laguna-lliullita to laguna-occocco,
     * and SiteCategory.CULTURE yields the remaining five, from templo-ayrihuanca to
     * iglesia-curasco. The featured and verified flags are ignored, so iglesia-curasco appears
     * here even though getFeaturedSites leaves it out. A category value that no entry uses
     * produces an empty list rather than null.
     */
    override fun getByCategory(category: SiteCategory): List<TouristSite> {
        // filter walks all nine entries on every call, compares enums with ==, and collects the
        // matches into a fresh list. Each site carries exactly one category, so the results across
        // all categories together contain every site once, nine in total.
        return sites.filter { it.category == category }
    }

}
