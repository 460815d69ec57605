package streams;

/**
 * One playable entry of the player's stream list.
 */
public class StreamItem {
    public String link;
    public String api;
    public String tokenApi;
    public int scheme;
}
