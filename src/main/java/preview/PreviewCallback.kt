package preview

/**
 * Type of AppState.callback; nothing implements or reads it yet.
 */
interface PreviewCallback
