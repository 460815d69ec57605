package settings;

/**
 * User settings held by ProApplication.
 */
public class Settings {
}
