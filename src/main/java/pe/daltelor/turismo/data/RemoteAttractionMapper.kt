/*
 * Converts server attraction records into the app's TouristSite model. mapRemoteAttractions drops
 * unpublished records, maps each through remoteToSite, and puts featured sites first, then orders
 * by name. remoteToSite fills missing text with fixed defaults, builds a summary, makes photo URLs
 * absolute, and resolves the category and visual style from loose API strings. The style falls
 * back to one chosen from the category that was already resolved.
 */
package pe.daltelor.turismo.data

import java.text.Normalizer

import pe.daltelor.turismo.model.SiteCategory
import pe.daltelor.turismo.model.SitePhoto
import pe.daltelor.turismo.model.TouristSite
import pe.daltelor.turismo.model.VisualStyle

/**
 * Sorting runs after mapping, so it uses the mapped isFeatured and name. compareByDescending puts
 * true before false, and names compare as plain, case-sensitive strings.
 */
fun mapRemoteAttractions(remoteSites: List<RemoteAttraction>): List<TouristSite> = remoteSites.asSequence()
    .filter { it.published }
    .map(::remoteToSite)
    .sortedWith(compareByDescending<TouristSite> { it.isFeatured }.thenBy { it.name })
    .toList()

private fun remoteToSite(remote: RemoteAttraction): TouristSite {
    val siteCategory = categoryFromApi(remote.category)
    val longDescription = remote.description.trim()
    // A non-blank shortDescription wins. Otherwise, whitespace runs in the description collapse to
    // single spaces, and text longer than 150 characters is cut to 147, trailing spaces are
    // trimmed, and an ellipsis is added, so the result is at most 148 characters.
    val summary = remote.shortDescription
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?: longDescription
            .replace(Regex("\\s+"), " ")
            .let { compact -> if (compact.length <= 150) compact else compact.take(147).trimEnd() + "…" }

    // coordinatesExact stays false unless both latitude and longitude are present.
    return TouristSite(
        id = remote.slug ?: remote.id,
        name = remote.name,
        district = remote.district,
        category = siteCategory,
        eyebrow = remote.eyebrow ?: siteCategory.label.uppercase(),
        shortDescription = summary,
        description = longDescription,
        visitTip = remote.visitTip ?: "Confirma las condiciones de acceso y clima antes de iniciar tu visita.",
        altitude = remote.altitude?.let { "$it m s. n. m." },
        access = remote.access,
        visitingHours = remote.openingHours,
        bestSeason = remote.bestSeason,
        admission = remote.admission,
        heritageNote = remote.heritageNote,
        activities = remote.activities,
        // Las imágenes vienen del panel/API; no son recursos locales.
        photos = remote.photos.map { photo ->
            val absoluteUrl = absoluteMediaUrl(photo.url)
            SitePhoto(
                url = absoluteUrl,
                caption = photo.caption?.takeIf { it.isNotBlank() } ?: remote.name,
                credit = "Descubre Grau · contenido administrado",
            )
        },
        visualStyle = visualStyleFromApi(remote.visualStyle, siteCategory),
        mapQuery = remote.mapQuery ?: "${remote.name}, ${remote.district}, Grau, Apurímac, Perú",
        latitude = remote.latitude,
        longitude = remote.longitude,
        coordinatesExact = remote.coordinatesExact && remote.latitude != null && remote.longitude != null,
        coordinateNote = remote.coordinateNote,
        isFeatured = remote.featured,
        verified = remote.verified,
        sourceLabel = remote.sourceLabel ?: "Descubre Grau · servidor",
        serverId = remote.id,
    )
}

/**
 * Absolute http or https URLs, in any letter case, pass through unchanged. Any other value is
 * prefixed with a fixed host, and a slash is added only when the path lacks one, so "img/a.jpg"
 * and "/img/a.jpg" give the same result.
 */
private fun absoluteMediaUrl(url: String): String =
    when {
        url.startsWith("https://", ignoreCase = true) -> url
        url.startsWith("http://", ignoreCase = true) -> url
        url.startsWith("/") -> "https://turismo.example$url"
        else -> "https://turismo.example/$url"
    }

private fun visualStyleFromApi(value: String?, category: SiteCategory): VisualStyle {
    if (!value.isNullOrBlank()) {
        // valueOf throws for an unknown name. runCatching swallows that so the category fallback
        // applies, while a match returns from the whole function.
        runCatching { return VisualStyle.valueOf(value.trim().uppercase()) }
    }
    return when (category) {
        SiteCategory.NATURE -> VisualStyle.HIGHLANDS
        SiteCategory.ARCHAEOLOGY -> VisualStyle.STONE_FOREST
        SiteCategory.CULTURE -> VisualStyle.TOWN
        SiteCategory.GASTRONOMY -> VisualStyle.TOWN
    }
}

/**
 * Accents and punctuation are stripped first, so "Arqueología" matches. Any unrecognised value
 * becomes CULTURE.
 */
private fun categoryFromApi(value: String): SiteCategory = when (normalizeCategory(value)) {
    "naturaleza" -> SiteCategory.NATURE
    "aventura" -> SiteCategory.NATURE
    "arqueologia" -> SiteCategory.ARCHAEOLOGY
    "gastronomia" -> SiteCategory.GASTRONOMY
    else -> SiteCategory.CULTURE
}

/**
 * Example: " Gastronomía!" is lowercased, NFD splits off the accent mark, which is removed, and
 * the "!" becomes a space that is trimmed away, giving "gastronomia".
 */
private fun normalizeCategory(value: String): String = value
    .trim()
    .lowercase()
    .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
    .replace("\\p{Mn}+".toRegex(), "")
    .replace("[^a-z0-9]+".toRegex(), " ")
    .trim()
