/*
 * Builds the page configuration the app's activities read: one list of fully qualified activity
 * class names, and, for each activity, an ordered list of page maps. Each page map holds a
 * controller class name under CONTROLLER_CLASS_KEY and a map of display and storage settings under
 * DATA_KEY. The file, project and menu lists are fixed. The video list is rebuilt for each story
 * section from an int state, so the five section screens share one template that differs only in
 * titles, artwork, project property names and file names. Every method returns freshly built
 * collections and keeps no state between calls.
 */
package com.cybemex.littlelunch.config;

import com.fensavel.activity.keys.ActivityStateKeys;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PagesData sets all the data used in the different Activities.
 */
public class PagesData {

    /**
     * Shared by every story section, so changing these texts changes the introduction and
     * record-voiceover pages for all five sections at once.
     */
    private static String PRE_VIDEO_DESCRIPTION_TEXT = "You have up to 45 seconds to film this section of the story. Do you want to this section in the past or present?";
    private static String PRE_VIDEO_HELP_TEXT = "If a part of your film is set in the past it will add a filter to make the footage look different from what is set in the present.";

    /**
     * The record pages choose between this text and VIDEO_HELP_TEXT_NEXT by checking whether the
     * section is INTRODUCTION.
     */
    private static String VIDEO_HELP_TEXT = "This will be the start of your story.\n\nYou can start recording, then select pause if you want to shoot different parts in this section.\n\nJust hit record again to continue filming.";
    private static String VIDEO_HELP_TEXT_NEXT = "This will be the next part of your story.\n\nYou can start recording, then select pause if you want to shoot different parts in this section.\n\nJust hit record again to continue filming.";

    /**
     * The voiceover texts have no section-specific parts; only the background and icon on those
     * pages vary by section.
     */
    private static String PRE_VIDEO_VOICE_OVER_TITLE = "Do you want to add a voiceover to your video?";
    private static String PRE_VIDEO_VOICE_OVER_HELP_TEXT = "Optional - You can choose to add a voiceover on top of the footage that you've filmed.\n\nIt means you can narrate this part of the story if you want to.";
    private static String VIDEO_VOICE_OVER_TITLE = "Press the loudspeaker down when you want to record your voiceover";
    private static String VIDEO_VOICE_OVER_HELP_TEXT = "Hold down on the voiceover button at the point you want to add your narration.\n\nThis will record sound just when you hold it down.\n\nIt will lower the audio level in your existing video so we can hear what you say.";

    /**
     * This returns an ArrayList of the Activities that are available in the app.
     *
     */
    public static ArrayList<String> getActivitiesData() {
        // Each call builds a new list, so a caller may change the result without affecting later
        // callers. The classes are named by string, so the compiler will not catch a rename or
        // move of an activity class. The position of each name in the list is its index.
        ArrayList<String> activitiesData = new ArrayList<String>();
        activitiesData.add("com.cybemex.littlelunch.activities.LittleLunchActivity");
        activitiesData.add("com.cybemex.littlelunch.activities.ProjectFormActivity");
        activitiesData.add("com.cybemex.littlelunch.activities.LunchboxMenuActivity");
        activitiesData.add("com.cybemex.littlelunch.activities.VideoFormActivity");
        return activitiesData;
    }

    /**
     * Returns the two pages of the file activity in display order: the introduction page, then the
     * existing-project list. Neither page sets NEXT_PAGE or any storage keys, so these entries
     * carry only what is shown on screen.
     */
    public static ArrayList<HashMap<String, Object>> getFileActivityPagesData() {
        ArrayList<HashMap<String, Object>> pagesData = new ArrayList<HashMap<String, Object>>();

        //// #HomeViewController -  <Intro page>
        HashMap<String, Object> pageData = new HashMap<String, Object>();
        // Controller classes are also given as strings rather than Class objects, so a renamed
        // controller compiles cleanly and only fails when the page is built.
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.HomeViewController");
        HashMap<String, Object> customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_purple);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Little Lunch is a TV comedy series where every episode takes place during morning snack time!\n\n"
                + "It’s just you and your friends and school yard challenges, rumours, competitions, mysteries, and fun.\n\n"
                + "Little Lunch tackles the big issues like who gets to go on the monkey bars? Who gets to join someone’s club? "
                + "Little Lunch tells the stories that may seem small to adults, but are huge for kids.\n\n"
                + "Use the app to create and share your very own Little Lunch story.");
        // Only the first page sets HIDE_BACK_BUTTON. The second page leaves the key absent rather
        // than false, so any reader of this map must treat a missing key as the default.
        customData.put(DataConstants.PAGE_KEY_HIDE_BACK_BUTTON, true);
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #ExistingProjectViewController -  <Existing projects>
        pageData = new HashMap<String, Object>();
        // Unlike the introduction page, this entry carries a TITLE.
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.ExistingProjectViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_green);
        customData.put(DataConstants.PAGE_KEY_TITLE, "Select an existing project");
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "When you start a Little Lunch project it automatically saves as you go.\n\n"
                + "You can also work on more than one project at a time. Just select the one you want to work on.\n\n"
                + "To delete a project swipe to the left to see the delete button.");
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);
        return pagesData;
    }

    /**
     * Returns the project form pages as a linear chain. Each entry's NEXT_PAGE names the ordinal
     * of the following ProjectActivityPages constant, and each entry's STORE_ACTIVITY_PAGE_ID
     * names its own constant. Together these give the order AUTHOR, OUTLINE, CHARACTER,
     * PROTAGONIST_PHOTO, CREDITS_LIST, TIME_SELECTION, DRAW_MAP, which is also the order the
     * entries are appended. List index and ordinal therefore match only while the enum declares
     * its constants in this same order.
     */
    public static ArrayList<HashMap<String, Object>> getProjectActivityPagesData() {
        ArrayList<HashMap<String, Object>> pagesData = new ArrayList<HashMap<String, Object>>();

        //// #TextEntryViewController -  <Who is making this video?>
        HashMap<String, Object> pageData = new HashMap<String, Object>();
        // The same TextEntryViewController class serves both the author page and the
        // main-character page; only the keys in customData tell the two apart.
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.forms.TextEntryViewController");
        HashMap<String, Object> customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_yellow);
        customData.put(DataConstants.PAGE_KEY_TITLE, "Who is making this video?");
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Write your name if you are working on your own, or the name of your group creating the Little Lunch film in the text box.");
        // Ordinals are stored as plain ints. Reordering or inserting constants in the enum
        // silently changes which page these numbers point to.
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.ProjectActivityPages.OUTLINE.ordinal());
        // PROPERTY_KEY and VALUE_KEY carry the same name on every form page in this method that
        // sets them.
        customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, "author");
        customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, "author");
        // Each project page stores its own position: the PROJECT activity plus its own page
        // ordinal. The video pages further down always store the menu position instead.
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.PROJECT.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.ProjectActivityPages.AUTHOR.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #ProjectOutlineViewController -  <Story outline>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.forms.ProjectOutlineViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_blue);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Before you start filming your own Little Lunch episode, you will need to map out what the story will be.\n"
                + "Writing a script or making a storyboard is a good idea.\n\n"
                + "The Little Lunch App has 5 sections to film for your story. Each section can either be set in the 'past' or the 'present'.\n\n"
                + "Remember all stories have a beginning, middle and an end!");
        // The outline page is information only. It sets NEXT_PAGE and its store position but no
        // project property or value keys.
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.ProjectActivityPages.CHARACTER.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.PROJECT.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.ProjectActivityPages.OUTLINE.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #TextEntryViewController -  <Main character name>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.forms.TextEntryViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_blue);
        customData.put(DataConstants.PAGE_KEY_TITLE, "What is the name of your main character?");
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Who is the main character in your Little Lunch story? For example: Rory, Battie, or Melanie.\n\n"
                + "Write your character's name in the text box.");
        // The character name goes to leadActor. The introduction video section later reads that
        // same name back through its VALUE_KEY.
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.ProjectActivityPages.PROTAGONIST_PHOTO.ordinal());
        customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, "leadActor");
        customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, "leadActor");
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.PROJECT.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.ProjectActivityPages.CHARACTER.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #ImageCaptureViewController -  <Main character photo>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.forms.ImageCaptureViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_purple);
        customData.put(DataConstants.PAGE_KEY_TITLE, "Take a picture of your main character");
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Take a picture of your main character using the camera button on the picture frame.\n\n"
                + "Hit the \"Redo\" button if you don’t like it and try again.\n\n "
                + "Hit the \"Use Image\" button to save and move on.\n\n"
                + "Remember, you can come back and replace your image later if you want.");
        // The photo page skips no page. CREDITS_LIST follows PROTAGONIST_PHOTO in the chain
        // described above.
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.ProjectActivityPages.CREDITS_LIST.ordinal());
        customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, "protagonistImageURL");
        customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, "protagonistImageURL");
        // Pages that produce a file, here the photo and later the drawn map, also carry FILE_NAME
        // taken from ProjectConstants. Text pages omit the key entirely.
        customData.put(DataConstants.PAGE_KEY_FILE_NAME, ProjectConstants.PROJECT_SAVE_PROTAGONIST_IMAGE_FILE_NAME);
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.PROJECT.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.ProjectActivityPages.PROTAGONIST_PHOTO.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #CreditsListViewController -  <Credits>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.forms.CreditsListViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_stars);      
        customData.put(DataConstants.PAGE_KEY_TITLE, "Who stars in your Little Lunch film?");
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Who are the main stars and people who helped make your film?\n\n"
                + "Write the names of the people who helped (actors & crew) make your Little Lunch film.\n\n"
                + "Once you've written the first name, press the + button to add another text box.");
        // The credits page continues to TIME_SELECTION, which in turn continues to DRAW_MAP, the
        // last page of this activity.
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.ProjectActivityPages.TIME_SELECTION.ordinal());
        customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, "credits");
        customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, "credits");
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.PROJECT.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.ProjectActivityPages.CREDITS_LIST.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #TimeSelectionViewController -  <Time of setting>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.forms.TimeSelectionViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_green);
        customData.put(DataConstants.PAGE_KEY_TITLE, "During which part of Little Lunch does your story happen?");
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "When does your story start during Little Lunch? Was it at the start or just as you headed back into class?\n\n"
                + "Select one of the three clocks on the page to show when your story takes place.");
        // DRAW_MAP is the ordinal of the drawing page appended next, so this link depends on the
        // same enum-order rule as the earlier links.
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.ProjectActivityPages.DRAW_MAP.ordinal());
        customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, "timeOfSetting");
        customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, "timeOfSetting");
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.PROJECT.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.ProjectActivityPages.TIME_SELECTION.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #DrawPictureViewController -  <Draw picture>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.forms.DrawPictureViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_yellow);
        customData.put(DataConstants.PAGE_KEY_TITLE, "Draw a picture of where in the schoolyard your story takes place.");
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Where does your story take place? Is it in the yard or in the classroom?\n\n"
                + "Use your finger to draw inside the box to show the place (e.g. cybemex or classroom) where your story happens.\n\n"
                + "If you make a mistake, just press the 'undo' button to delete your picture and start again.");
        // The last project page is the only one here that sets NEXT_ACTIVITY. It switches to the
        // MENU activity, so the following NEXT_PAGE value is a MenuActivityPages ordinal, not a
        // ProjectActivityPages ordinal. The two numbers can be equal while referring to different
        // pages.
        customData.put(DataConstants.PAGE_KEY_NEXT_ACTIVITY, PageConstants.Activites.MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.MenuActivityPages.MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, "locationMap");
        customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, "locationMap");
        // The drawing is saved under PROJECT_SAVE_MAP_FILE_NAME, and its project property is
        // locationMap.
        customData.put(DataConstants.PAGE_KEY_FILE_NAME, ProjectConstants.PROJECT_SAVE_MAP_FILE_NAME);
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.PROJECT.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.ProjectActivityPages.DRAW_MAP.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);
        return pagesData;
    }

    /**
     * Returns the menu activity pages: lunchbox, preview and share. None of them sets NEXT_PAGE,
     * NEXT_ACTIVITY or any storage key, so moving between them is left to their controllers. Their
     * order in the list is their index.
     */
    public static ArrayList<HashMap<String, Object>> getMenuActivityPagesData() {
        ArrayList<HashMap<String, Object>> pagesData = new ArrayList<HashMap<String, Object>>();

        //// #LunchboxMenuViewController for MenuActivity - <Lunchbox>
        HashMap<String, Object> pageData = new HashMap<String, Object>();
        // The lunchbox is the first entry. DRAW_MAP on the project side jumps to
        // MenuActivityPages.MENU, and the video pages store that same ordinal as their return
        // point.
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.LunchboxMenuViewController");
        HashMap<String, Object> customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_TITLE, "It's time for Little Lunch");
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_red);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "It's time to start filming your Little Lunch episode!\n\n"
                + "Each of the 5 items in your lunchbox represents one part of your film, beginning with the Introduction then right through to The End.\n\n"
                + "You are allowed up to 45 seconds to film for each item.\n\n"
                + "You can choose the order you film the items, but the App will stitch them together in sequence from 1 to 5 in the final film.");
        // TITLE is put before BACKGROUND here, the reverse of the other methods. HashMap keeps no
        // insertion order, so this makes no difference.
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #PresentVideoViewController for MenuActivity - <Preview video>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.PresentVideoViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_TITLE, "Preview your film!");
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_red);        
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "Press play to preview your Little Lunch film.\n\n"
		                + "If you want to change something select the \"Make Changes\" button to return to the lunchbox and edit any parts of your work. You can do this as many times as you need to.\n\n"
		                + "When ready press the \"Finish\" button to create your film.");
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);
        
        //// #ShareVideoViewController for MenuActivity - <Share video>
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.ShareVideoViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_TITLE, "Share your Little Lunch!");
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, R.drawable.image_background_orange);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, "When your video is created you can save it to your Camera Roll.\n\nYou can also choose to share it to YouTube, Vimeo, Dropbox or Google Drive if you have these apps installed on your device.");
        // FIELD_TEXT holds a second block of body text separate from the help text. Of the menu
        // pages, only the share page uses it.
        customData.put(DataConstants.PAGE_KEY_FIELD_TEXT, "Well done! You've finished...for now. Tomorrow there's always another Little Lunch and another story for you to tell us!");
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        return pagesData;
    }

    /**
     * Builds the five pages of one story section. The int state is mapped to a VideoActivityStates
     * constant, and that constant fills a set of locals. Five page maps are then built from those
     * locals: introduction, record-past, record-present, voiceover choice, and voiceover
     * recording. The order matters, because both record pages point to VOICE_OVER_MENU and the
     * voiceover choice page points to RECORD_VOICE_OVER by ordinal.
     */
    public static ArrayList<HashMap<String, Object>> getVideoActivityPagesData(int state) {

        // Pick the story section for the given state; out-of-range values leave it unset
        PageConstants.VideoActivityStates videoState = null;
        // The bounds check keeps values() from throwing on a bad index. For example, state -1 or
        // state equal to values().length leaves videoState null, and the method still returns five
        // pages with default contents instead of failing.
        if (state >= 0 && state < PageConstants.VideoActivityStates.values().length) {
            videoState = PageConstants.VideoActivityStates.values()[state];
        }

        // These defaults survive when videoState is null or hits the default branch. In that case
        // each page gets background and icon -1, null titles, and none of the guarded property or
        // file keys.
        int backgroundID = -1;
        int iconID = -1;
        String introTitle = null;
        String recordTitlePast = null;
        String recordTitlePresent = null;
        String introValueKey = null;
        String introPropertyKey = null;
        String recordProperty = null;
        String audioRecordFileName = null;
        String videoRecordFileName = null;
        String voiceOverAudioProperty = null;
        String voiceOverVideoProperty = null;
        String voiceOverSegmentProperty = null;

        // A null videoState cannot go into the switch, because switching on a null enum throws
        // NullPointerException. This check is what lets out-of-range states fall through to the
        // defaults.
        if (videoState != null) {
            switch (videoState) {
                case INTRODUCTION:
                    backgroundID = R.drawable.image_background_purple;
                    iconID = R.drawable.image_button_lunchbox_muffin;
                    introTitle = "You are about to introduce your main character:";
                    recordTitlePast = "Introduce your main character, a bit like they are being interviewed";
                    // For the introduction, both record pages get the same title. In the other
                    // four sections the past wording asks for a flashback and the present wording
                    // does not.
                    recordTitlePresent = recordTitlePast;
                    // Only the introduction sets introValueKey, to the character name stored by
                    // the project form. The other sections leave it null, so their introduction
                    // page gets no VALUE_KEY.
                    introValueKey = "leadActor";
                    // The introduction page's property is the section's VideoTime name, which
                    // differs from the URL property used by the record pages.
                    introPropertyKey = "protagonistVideoTime";
                    // In every section recordProperty and voiceOverVideoProperty hold the same
                    // name. The record pages write the video under it, and the voiceover recording
                    // page lists it as a secondary value.
                    recordProperty = "protagonistVideoURL";
                    audioRecordFileName = ProjectConstants.PROJECT_SAVE_PROTAGONIST_AUDIO_FILE_NAME;
                    videoRecordFileName = ProjectConstants.PROJECT_SAVE_PROTAGONIST_VIDEO_FILE_NAME;
                    // Each section has three property names of its own, for audio, video and
                    // segments, plus two file names. Sections therefore never share stored data or
                    // files.
                    voiceOverAudioProperty = "protagonistAudioURL";
                    voiceOverVideoProperty = "protagonistVideoURL";
                    voiceOverSegmentProperty = "protagonistAudioSegments";
                    break;
                case CONFLICT:
                    backgroundID = R.drawable.image_background_blue;
                    iconID = R.drawable.image_button_lunchbox_sandwich;
                    introTitle = "How did it all start?";
                    recordTitlePast = "Show us a flashback of the thing that happened during Little Lunch";
                    recordTitlePresent = "Show us the thing that happened during Little Lunch";
                    introPropertyKey = "conflictVideoTime";
                    recordProperty = "conflictVideoURL";
                    audioRecordFileName = ProjectConstants.PROJECT_SAVE_CONFLICT_AUDIO_FILE_NAME;
                    videoRecordFileName = ProjectConstants.PROJECT_SAVE_CONFLICT_VIDEO_FILE_NAME;
                    voiceOverAudioProperty = "conflictAudioURL";
                    voiceOverVideoProperty = "conflictVideoURL";
                    voiceOverSegmentProperty = "conflictAudioSegments";
                    break;
                case RISING_ACTION:
                    backgroundID = R.drawable.image_background_yellow;
                    iconID = R.drawable.image_button_lunchbox_banana;
                    introTitle = "How did things get complicated?";
                    recordTitlePast = "Create a flashback to show us how things got complicated";
                    recordTitlePresent = "How did things get complicated?";
                    introPropertyKey = "escalationVideoTime";
                    recordProperty = "escalationVideoURL";
                    audioRecordFileName = ProjectConstants.PROJECT_SAVE_ESCALATION_AUDIO_FILE_NAME;
                    videoRecordFileName = ProjectConstants.PROJECT_SAVE_ESCALATION_VIDEO_FILE_NAME;
                    voiceOverAudioProperty = "escalationAudioURL";
                    voiceOverVideoProperty = "escalationVideoURL";
                    voiceOverSegmentProperty = "escalationAudioSegments";
                    break;
                case CLIMAX:
                    backgroundID = R.drawable.image_background_red;
                    iconID = R.drawable.image_button_lunchbox_juice;
                    introTitle = "How did your story reach its climax?";
                    recordTitlePast = "Show us a flashback of the moment that your story reached its climax";
                    recordTitlePresent = "Show us the moment that your story reached its climax";
                    introPropertyKey = "climaxVideoTime";
                    recordProperty = "climaxVideoURL";
                    audioRecordFileName = ProjectConstants.PROJECT_SAVE_CLIMAX_AUDIO_FILE_NAME;
                    videoRecordFileName = ProjectConstants.PROJECT_SAVE_CLIMAX_VIDEO_FILE_NAME;
                    voiceOverAudioProperty = "climaxAudioURL";
                    voiceOverVideoProperty = "climaxVideoURL";
                    voiceOverSegmentProperty = "climaxAudioSegments";
                    break;
                case RESOLUTION:
                    backgroundID = R.drawable.image_background_green;
                    iconID = R.drawable.image_button_lunchbox_grapes;
                    introTitle = "How did your story end?";
                    recordTitlePast = "Show us a flashback of how it all sorted itself out or ended in a big mess";
                    recordTitlePresent = "Show us how it all sorted itself out or ended in a big mess";
                    introPropertyKey = "resolutionVideoTime";
                    recordProperty = "resolutionVideoURL";
                    audioRecordFileName = ProjectConstants.PROJECT_SAVE_RESOLUTION_AUDIO_FILE_NAME;
                    videoRecordFileName = ProjectConstants.PROJECT_SAVE_RESOLUTION_VIDEO_FILE_NAME;
                    voiceOverAudioProperty = "resolutionAudioURL";
                    voiceOverVideoProperty = "resolutionVideoURL";
                    voiceOverSegmentProperty = "resolutionAudioSegments";
                    break;
                // No shown constant reaches the default branch. If a constant is added to
                // VideoActivityStates without a case here, that state gets the same empty pages as
                // an out-of-range state.
                default:
                    break;
            }
        }

        // Every page built below uses the same backgroundID and iconID, so a section's five pages
        // share one look.
        ArrayList<HashMap<String, Object>> pagesData = new ArrayList<HashMap<String, Object>>();

        //// #VideoIntroductionViewController for VideoActivity - <Section introduction>
        HashMap<String, Object> pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.video.VideoIntroductionViewController");
        HashMap<String, Object> customData = new HashMap<String, Object>();
        // When videoState is null, TITLE is still stored, as a null value. HashMap accepts null
        // values, so the key is present even though it has no value.
        customData.put(DataConstants.PAGE_KEY_TITLE, introTitle);
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, backgroundID);
        customData.put(DataConstants.PAGE_KEY_PAGE_ICON, iconID);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, PRE_VIDEO_HELP_TEXT);
        customData.put(DataConstants.PAGE_KEY_FIELD_TEXT, PRE_VIDEO_DESCRIPTION_TEXT);
        // All five video pages store the MENU activity and the lunchbox page as their position.
        // They do not store their own video page.
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.MenuActivityPages.MENU.ordinal());
        // The guards leave a key absent rather than mapping it to null. With HashMap, a put of
        // null would still make containsKey true. Every value set in the switch is non-empty, so
        // in practice only the null case is ever filtered out.
        if (introValueKey != null && introValueKey.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, introValueKey);
        }
        if (introPropertyKey != null && introPropertyKey.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, introPropertyKey);
        }
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #RecordVideoViewController for VideoActivity - <Record in the past>              
        pageData = new HashMap<String, Object>();
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.video.RecordVideoViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_TITLE, recordTitlePast);
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, backgroundID);
        customData.put(DataConstants.PAGE_KEY_PAGE_ICON, iconID);
        // An unmatched or null videoState compares unequal to INTRODUCTION here, so it gets the
        // "next part" help text.
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, videoState == PageConstants.VideoActivityStates.INTRODUCTION ? VIDEO_HELP_TEXT : VIDEO_HELP_TEXT_NEXT);
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.VideoActivityPages.VOICE_OVER_MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.MenuActivityPages.MENU.ordinal());
        // The record page writes to and reads from the same property: recordProperty serves as
        // both PROPERTY_KEY and VALUE_KEY, for example conflictVideoURL in the conflict section.
        if (recordProperty != null && recordProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, recordProperty);
            customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, recordProperty);
        }
        if (videoRecordFileName != null && videoRecordFileName.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_FILE_NAME, videoRecordFileName);
        }
        // The record page also carries the section's voiceover audio property and segment list as
        // secondary and tertiary values. The same names appear on the voiceover recording page
        // under different keys.
        if (voiceOverAudioProperty != null && voiceOverAudioProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_SECONDARY_VALUE_KEY, voiceOverAudioProperty);
        }
        if (voiceOverSegmentProperty != null && voiceOverSegmentProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_TERTIARY_VALUE_KEY, voiceOverSegmentProperty);
        }
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #RecordVideoViewController for VideoActivity - <Record in the present>        
        pageData = new HashMap<String, Object>();
        // This page matches the record-past page in every key except TITLE. Both use the same
        // controller, the same file name and the same next page.
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.video.RecordVideoViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_TITLE, recordTitlePresent);
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, backgroundID);
        customData.put(DataConstants.PAGE_KEY_PAGE_ICON, iconID);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, videoState == PageConstants.VideoActivityStates.INTRODUCTION ? VIDEO_HELP_TEXT : VIDEO_HELP_TEXT_NEXT);
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.VideoActivityPages.VOICE_OVER_MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.MenuActivityPages.MENU.ordinal());
        if (recordProperty != null && recordProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, recordProperty);
            customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, recordProperty);
        }
        if (videoRecordFileName != null && videoRecordFileName.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_FILE_NAME, videoRecordFileName);
        } 
        if (voiceOverAudioProperty != null && voiceOverAudioProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_SECONDARY_VALUE_KEY, voiceOverAudioProperty);
        }
        if (voiceOverSegmentProperty != null && voiceOverSegmentProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_TERTIARY_VALUE_KEY, voiceOverSegmentProperty);
        }
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);
        
        //// #VoiceOverMenuViewController for VideoActivity - <Voiceover option>        
        pageData = new HashMap<String, Object>();
        // The voiceover choice page has no property or file keys. Its only link is NEXT_PAGE,
        // pointing to RECORD_VOICE_OVER.
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.video.VoiceOverMenuViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_TITLE, PRE_VIDEO_VOICE_OVER_TITLE);
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, backgroundID);
        customData.put(DataConstants.PAGE_KEY_PAGE_ICON, iconID);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, PRE_VIDEO_VOICE_OVER_HELP_TEXT);
        // RECORD_VOICE_OVER is the ordinal of the page appended next. It matches the list index
        // only if VideoActivityPages declares its constants in the same order these pages are
        // appended.
        customData.put(DataConstants.PAGE_KEY_NEXT_PAGE, PageConstants.VideoActivityPages.RECORD_VOICE_OVER.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.MenuActivityPages.MENU.ordinal());
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);

        //// #RecordVoiceOverViewController for VideoActivity - <Record voiceover>
        pageData = new HashMap<String, Object>();
        // The last page sets no NEXT_PAGE, so the chain inside this list ends here.
        pageData.put(ActivityStateKeys.CONTROLLER_CLASS_KEY, "com.cybemex.littlelunch.pages.video.RecordVoiceOverViewController");
        customData = new HashMap<String, Object>();
        customData.put(DataConstants.PAGE_KEY_TITLE, VIDEO_VOICE_OVER_TITLE);
        customData.put(DataConstants.PAGE_KEY_BACKGROUND, backgroundID);
        customData.put(DataConstants.PAGE_KEY_PAGE_ICON, iconID);
        customData.put(DataConstants.PAGE_KEY_HELP_TEXT, VIDEO_VOICE_OVER_HELP_TEXT);
        // This page reuses the pre-video description text as its FIELD_TEXT, the same text shown
        // on the section introduction page.
        customData.put(DataConstants.PAGE_KEY_FIELD_TEXT, PRE_VIDEO_DESCRIPTION_TEXT);               
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, PageConstants.Activites.MENU.ordinal());
        customData.put(DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, PageConstants.MenuActivityPages.MENU.ordinal()); 
        // The key roles change on this page. Audio is the primary property and value, segments go
        // under SECONDARY_PROPERTY_KEY, and the video URL written by the record pages goes under
        // SECONDARY_VALUE_KEY.
        if (voiceOverAudioProperty != null && voiceOverAudioProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, voiceOverAudioProperty);
            customData.put(DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, voiceOverAudioProperty);
        }
        if (voiceOverSegmentProperty != null && voiceOverSegmentProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_SECONDARY_PROPERTY_KEY, voiceOverSegmentProperty);
        }
        if (voiceOverVideoProperty != null && voiceOverVideoProperty.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_PROJECT_SECONDARY_VALUE_KEY, voiceOverVideoProperty);
        }
        // The voiceover page saves to the section's audio file name. The record pages use the
        // video file name, so the two recordings go to different files.
        if (audioRecordFileName != null && audioRecordFileName.length() > 0) {
            customData.put(DataConstants.PAGE_KEY_FILE_NAME, audioRecordFileName);
        }
        pageData.put(ActivityStateKeys.DATA_KEY, customData);
        pagesData.add(pageData);
        
        // The list always holds five entries whatever the state, because no page is skipped. Only
        // the contents of the entries depend on whether the state matched a section.
        return pagesData;
    }
}
