/*
 * Keeps every text of the screens as a constant, grouped by the screen that shows it; all are
 * final except storeUrlFormat, which can be replaced at run time. Patterns with %s go through
 * String.format, which fills them left to right, so callers must pass one argument per %s in the
 * order shown, and a missing one throws. Several texts appear under more than one name, and
 * editing one copy leaves the others as they were.
 */
package com.google.guava.utility;

/**
 * Texts and formats shown by the screens. A format takes as many %s as its callers pass.
 */
public class MessageStrings {

    public static final String FALLBACK_TEXT = "Unknown";
    /**
     * One %s: with "Foo" it reads "About Foo".
     */
    public static final String ABOUT_TITLE_FORMAT = "About %s";
    public static final String FAVORITE_TITLE = "Favorite";
    public static final String HISTORY_TITLE = "History";
    public static final String LOCAL_MOVIE_TITLE = "Local Movies";
    public static final String localSubtitleTitle = "Local Subtitle";
    public static final String mostPopularTitle = "Most Popular";
    public static final String movieRequestTitle = "Movie by Request";

    /**
     * Carries no %s and needs no argument.
     */
    public static final String siteUrl = "https://github.com";
    /** Points at the store page of a package; AppSetup may point it at another server. */
    public static String storeUrlFormat = "https://play.google.com/store/apps/details?id=%s";
    /**
     * One %s: with "Foo" it reads "Share Foo".
     */
    public static final String shareFormat = "Share %s";
    public static final String unavailableMessage = "This feature is not available right now";

    public static final String networkUnavailable = "Network is unavailable";
    public static final String copiedToClipboard = "Copied to clipboard";
    public static final String copyFailed = "Copy failed";
    public static final String noEmbedsFound = "No stream found";

    /**
     * Holds the same pattern as folderCreateFailed and DIR_ERROR; each takes the folder as its one
     * %s.
     */
    public static final String storageDirError = "Cannot create the folder %s";
    public static final String playServicesError = "Google Play services must be installed or updated";
    /**
     * The same words as configLoadFailed further down.
     */
    public static final String configLoadError = "Loading the configuration failed";
    public static final String imdbConfigError = "Loading the movie database configuration failed";
    public static final String noConnection = "No internet connection";
    public static final String permissionDenied = "Storage permission is needed to save subtitles";
    /**
     * Whole HTML documents rather than plain text, so they read as intended in a view that renders
     * markup; the second repeats the first and adds one closing sentence.
     */
    public static final String noticeHtml = "<html><body><h3>Notice</h3><p>This app shows links found on the internet. It hosts no file itself.</p></body></html>";
    public static final String googleNoticeHtml = "<html><body><h3>Notice</h3><p>This app shows links found on the internet. It hosts no file itself. Use it under the terms of Google Play.</p></body></html>";
    public static final String acceptButton = "Accept";
    public static final String exitButton = "Exit";
    public static final String retryButton = "Retry";
    public static final String openButton = "Open";
    /**
     * Two %s, filled in order: "A" then "B" gives "A version B".
     */
    public static final String versionFormat = "%s version %s";
    public static final String sourceNotice = "Official release";

    public static final String configError = "Configuration error, please try again";
    public static final String loadError = "Loading failed, please try again";
    public static final String verifyFailed = "Verification failed, please try again";
    public static final String searchFailed = "Search failed, please try again";
    public static final String imdbSearchHint = "Search movies and TV shows";
    public static final String subtitleSearchFailed = "Subtitle search failed, please try again";
    public static final String tooManyRequests = "Too many requests, please wait a moment";
    public static final String subtitleSearchHint = "Search subtitles";

    public static final String castSubtitle = "Playing on your Cast device";
    /**
     * One %s for the cause; errorFormat and ERROR_FORMAT hold the same "Error: %s" pattern under
     * two names.
     */
    public static final String playbackErrorFormat = "Playback error: %s";
    public static final String noCastDevices = "No Cast device found";
    public static final String castNotConnected = "Not connected to a Cast device";
    public static final String errorFormat = "Error: %s";
    public static final String adDialogTitle = "Watch an ad to continue";
    public static final String exitLabel = "Exit";
    public static final String continueLabel = "Continue";

    public static final String galleryLoadError = "Loading the gallery failed";
    public static final String folderCreateFailed = "Cannot create the folder %s";
    /**
     * Two %s in order, the item first and then where it is: "a.srt" and "/x" give "Cannot delete
     * a.srt in /x".
     */
    public static final String fileDeleteFailed = "Cannot delete %s in %s";
    public static final String downloadManagerDisabled = "The download manager is disabled";
    /**
     * One %s: with "a.srt" it reads "Downloading a.srt".
     */
    public static final String downloadStarted = "Downloading %s";

    public static final String biographyTitle = "Biography";
    public static final String miniBioTitle = "Mini Biography";
    public static final String awardsTitle = "Awards";
    public static final String filmographyTitle = "Filmography";
    public static final String configLoadFailed = "Loading the configuration failed";

    public static final String PAGE_NOT_FOUND = "Page not found";
    public static final String ERROR = "Something went wrong, please try again";
    public static final String SUBTITLE_SAVED = "Subtitle saved";
    public static final String SUBTITLE_EXISTS = "Subtitle already exists";
    public static final String DIR_ERROR = "Cannot create the folder %s";

    public static final String seasonsError = "Loading the seasons failed";
    public static final String detailsError = "Loading the details failed";
    public static final String watchLabel = "Watch";
    /**
     * Differs from episodesLabel by one letter; ViewMovie labels an episode's own name with this
     * one.
     */
    public static final String episodeLabel = "Episode";
    public static final String genresLabel = "Genres";
    public static final String releaseDateLabel = "Release Date";
    public static final String ratingLabel = "Rating";
    public static final String certificatesLabel = "Certificates";
    public static final String runtimeLabel = "Runtime";
    public static final String typeLabel = "Type";
    public static final String episodesLabel = "Episodes";
    /**
     * ViewMovie shows this row only when both a season and an episode number are set.
     */
    public static final String seasonLabel = "Season";
    public static final String trailersError = "Loading the trailers failed";

    /**
     * Two %s in order: "a" and "b" give "Report: a (b)".
     */
    public static final String REPORT_FORMAT = "Report: %s (%s)";
    public static final String REPORT_TITLE = "Report a problem";
    public static final String WATCH_TITLE = "Watch";
    public static final String PLAY_LABEL = "Play";
    /**
     * Same pattern as errorFormat above.
     */
    public static final String ERROR_FORMAT = "Error: %s";
    public static final String ERROR_SUBTITLE_DISABLED = "Subtitles are disabled";
    public static final String LINK_UNAVAILABLE = "This link is not available";
    public static final String NO_LINKS = "No link found";
    public static final String NO_VIDEO_APP = "No video app found";
    public static final String NO_DOWNLOAD_MANAGER = "The download manager is not available";
    public static final String CHOOSER_TITLE = "Open with";
}
