package config;

/**
 * The app's built-in settings, filled in by ProApplication. Flags are text such as "no".
 */
public class AppConfig {
    public String telegramUrl;
    public String websiteUrl;
    public String homeUrl;
    public String noticeMessage;
    public String channelUrl;
    public String extraMessage;
    public String extraUrl;
    public String appControl;
    public String showAds;
    public String paidMode;
    public String hasDomain;
    public String contactEmail;
    public String apiUrl;
    public String baseUrl;
    public int gridColumns;
    public int featuredColumns;
    public int theme;
}
