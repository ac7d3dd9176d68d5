package ads.handle;

/** The load options EmptyCloseable.get takes (and ignores). */
public final class LoadOptions {
}
