/*
 * Process-wide holder. The theme lives in a plain field, so it is lost when the process ends.
 */
package app.gallery

/**
 * Holds the selected premium theme for the next grid setup; null when none is selected.
 */
object StyleStore {

    private var theme: ThemeInfo? = null

    fun savedTheme(): ThemeInfo? = theme

    fun currentThemeName(): String? = theme?.name

    fun setSelectedTheme(selected: ThemeInfo?) {
        theme = selected
    }
}
