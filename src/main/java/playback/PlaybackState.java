package playback;

/**
 * The player's position in its stream list.
 */
public class PlaybackState {
    public int index;
}
