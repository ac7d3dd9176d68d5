package ads.handle;

/** The configuration key EmptyCloseable's constructor takes (and ignores). */
public final class ConfigKey {
}
