package app.gallery

/**
 * A theme of premium items: its name, the ids of its items and a link. Items whose id is in ids
 * are shown first and marked new.
 */
class ThemeInfo(val name: String, val ids: List<Int>?, val link: String)
