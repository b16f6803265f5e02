/**
 * String constants naming the font resources and the music file.
 */
public final class ResourceNames {
    public static final String[] FONT_NAMES = {"font", "fontNumbers"};
    public static final String[] MUSIC_NAMES = {"music.mid"};
}
