/*
 * Pairs view names with fixed int ids held as compile-time constants. The class has no methods and
 * no mutable state, so other code reads these fields directly instead of calling anything. Values
 * rise strictly in declaration order, from 2131296256 at ALT to 2131296568 at wrap_content, so
 * every id is distinct. Fifteen values inside that range are skipped, so the ids are not one
 * contiguous run. Each field is a static final int set from a literal, so Java copies the number
 * into any class that uses it at compile time, and callers must be recompiled to see an edited
 * value.
 */
package app.ads;

// Resource ids of the views used by the app's layouts.
public final class ViewIds {

    /**
     * The six upper-case names come first and take the lowest values. Between META at 2131296259
     * and SHIFT at 2131296262 two values are skipped, so arithmetic such as META + 1 yields
     * 2131296260, which no field holds. Ids must be read by name, not reached by adding an offset
     * to a neighbour.
     */
    public static final int ALT = 2131296256;
    public static final int CTRL = 2131296257;
    public static final int FUNCTION = 2131296258;
    public static final int META = 2131296259;
    public static final int SHIFT = 2131296262;
    public static final int SYM = 2131296263;
    /**
     * accessibility_action_clickable_span sits directly before the numbered series and keeps the
     * same step of one. It holds 2131296264, so the series begins at 2131296265.
     */
    public static final int accessibility_action_clickable_span = 2131296264;
    /**
     * The thirty-two custom action fields run from suffix 0 to 31 but are ordered as text, not as
     * numbers: _1 is followed by _10 through _19, and only then by _2. Values follow that text
     * order, so adding the suffix to _0 does not give the matching id. For example, _0 + 2 gives
     * 2131296267, which is _10, while _2 is 2131296277.
     */
    public static final int accessibility_custom_action_0 = 2131296265;
    public static final int accessibility_custom_action_1 = 2131296266;
    public static final int accessibility_custom_action_10 = 2131296267;
    public static final int accessibility_custom_action_11 = 2131296268;
    public static final int accessibility_custom_action_12 = 2131296269;
    public static final int accessibility_custom_action_13 = 2131296270;
    public static final int accessibility_custom_action_14 = 2131296271;
    public static final int accessibility_custom_action_15 = 2131296272;
    public static final int accessibility_custom_action_16 = 2131296273;
    public static final int accessibility_custom_action_17 = 2131296274;
    public static final int accessibility_custom_action_18 = 2131296275;
    public static final int accessibility_custom_action_19 = 2131296276;
    public static final int accessibility_custom_action_2 = 2131296277;
    public static final int accessibility_custom_action_20 = 2131296278;
    public static final int accessibility_custom_action_21 = 2131296279;
    public static final int accessibility_custom_action_22 = 2131296280;
    public static final int accessibility_custom_action_23 = 2131296281;
    public static final int accessibility_custom_action_24 = 2131296282;
    public static final int accessibility_custom_action_25 = 2131296283;
    public static final int accessibility_custom_action_26 = 2131296284;
    public static final int accessibility_custom_action_27 = 2131296285;
    public static final int accessibility_custom_action_28 = 2131296286;
    public static final int accessibility_custom_action_29 = 2131296287;
    /**
     * The same interleaving repeats after _29 at 2131296287. _3 takes 2131296288, then _30 and _31
     * follow, and _4 through _9 close the series at 2131296296.
     */
    public static final int accessibility_custom_action_3 = 2131296288;
    public static final int accessibility_custom_action_30 = 2131296289;
    public static final int accessibility_custom_action_31 = 2131296290;
    public static final int accessibility_custom_action_4 = 2131296291;
    public static final int accessibility_custom_action_5 = 2131296292;
    public static final int accessibility_custom_action_6 = 2131296293;
    public static final int accessibility_custom_action_7 = 2131296294;
    public static final int accessibility_custom_action_8 = 2131296295;
    public static final int accessibility_custom_action_9 = 2131296296;
    /**
     * 2131296297 is skipped before actionMoreapps, so this group starts two above the last custom
     * action id rather than one.
     */
    public static final int actionMoreapps = 2131296298;
    public static final int actionNewSection = 2131296299;
    public static final int actionPremium = 2131296300;
    public static final int actionTitleFeatured = 2131296301;
    public static final int action_bar = 2131296302;
    public static final int action_bar_activity_content = 2131296303;
    public static final int action_bar_container = 2131296304;
    public static final int action_bar_root = 2131296305;
    public static final int action_bar_spinner = 2131296306;
    public static final int action_bar_subtitle = 2131296307;
    public static final int action_bar_title = 2131296308;
    public static final int action_container = 2131296309;
    public static final int action_context_bar = 2131296310;
    public static final int action_divider = 2131296311;
    public static final int action_image = 2131296312;
    public static final int action_menu_divider = 2131296313;
    public static final int action_menu_presenter = 2131296314;
    public static final int action_mode_bar = 2131296315;
    public static final int action_mode_bar_stub = 2131296316;
    public static final int action_mode_close_button = 2131296317;
    public static final int action_settings = 2131296318;
    public static final int action_share = 2131296319;
    public static final int action_text = 2131296320;
    public static final int actions = 2131296321;
    public static final int activity_chooser_view_content = 2131296322;
    public static final int adLayoutMargin = 2131296323;
    public static final int add = 2131296324;
    public static final int alertTitle = 2131296325;
    public static final int all = 2131296326;
    public static final int always = 2131296327;
    public static final int app_name = 2131296328;
    public static final int appbar = 2131296329;
    /**
     * norlanoAdLayout and its container break the alphabetical order of their neighbours but keep
     * the numeric sequence. They hold 2131296330 and 2131296331, between appbar and async. Across
     * this class the numbers follow position in the list, not the spelling of the name.
     */
    public static final int norlanoAdLayout = 2131296330;
    public static final int norlanoAdLayoutContainer = 2131296331;
    public static final int async = 2131296332;
    public static final int auto = 2131296333;
    public static final int backdrop = 2131296334;
    public static final int beginning = 2131296335;
    public static final int blocking = 2131296336;
    public static final int bottom = 2131296337;
    public static final int browser_actions_header_text = 2131296338;
    public static final int browser_actions_menu_item_icon = 2131296339;
    public static final int browser_actions_menu_item_text = 2131296340;
    public static final int browser_actions_menu_items = 2131296341;
    public static final int browser_actions_menu_view = 2131296342;
    /**
     * Being constant variables, these ids can serve as case labels in a switch over an int id.
     * Because no two fields share a value, a switch that names several of them compiles without
     * duplicate-label errors.
     */
    public static final int buttonNonPersonalizedAds = 2131296343;
    public static final int buttonOK = 2131296344;
    public static final int buttonOpen = 2131296345;
    public static final int buttonPanel = 2131296346;
    public static final int buttonPersonalizedAds = 2131296347;
    public static final int buttonWelcome = 2131296348;
    public static final int cardContainerFeatured = 2131296349;
    /**
     * cardContainerNewSection is 2131296351. The value 2131296350, between it and
     * cardContainerFeatured, belongs to no field here, so these two ids are not adjacent.
     */
    public static final int cardContainerNewSection = 2131296351;
    public static final int cardContainerPremium = 2131296352;
    public static final int cardFeatured = 2131296353;
    public static final int center = 2131296354;
    public static final int center_horizontal = 2131296355;
    public static final int center_vertical = 2131296356;
    public static final int checkbox = 2131296357;
    public static final int checked = 2131296358;
    public static final int chronometer = 2131296359;
    public static final int clip_horizontal = 2131296360;
    public static final int clip_vertical = 2131296361;
    public static final int collapseActionView = 2131296362;
    public static final int collapsing_toolbar = 2131296363;
    public static final int color_view = 2131296364;
    public static final int container = 2131296365;
    public static final int content = 2131296366;
    public static final int contentPanel = 2131296367;
    public static final int coordinator = 2131296368;
    /**
     * current_value skips 2131296369 after coordinator, so it is two above coordinator rather than
     * one.
     */
    public static final int current_value = 2131296370;
    public static final int custom = 2131296371;
    public static final int customPanel = 2131296372;
    public static final int decor_content_parent = 2131296373;
    public static final int default_activity_button = 2131296374;
    public static final int design_bottom_sheet = 2131296375;
    public static final int design_menu_item_action_area = 2131296376;
    public static final int design_menu_item_action_area_stub = 2131296377;
    public static final int design_menu_item_text = 2131296378;
    public static final int design_navigation_view = 2131296379;
    public static final int dialogMessage = 2131296380;
    public static final int dialog_button = 2131296381;
    public static final int disableHome = 2131296382;
    public static final int editText = 2131296383;
    public static final int edit_query = 2131296384;
    public static final int end = 2131296385;
    /**
     * expand_activities_button jumps from end at 2131296385 to 2131296389. This is the widest gap
     * in the list and leaves three values unassigned.
     */
    public static final int expand_activities_button = 2131296389;
    public static final int expanded_menu = 2131296390;
    public static final int fill = 2131296391;
    public static final int fill_horizontal = 2131296392;
    public static final int fill_vertical = 2131296393;
    public static final int filled = 2131296394;
    public static final int fixed = 2131296395;
    public static final int forever = 2131296396;
    public static final int ghost_view = 2131296397;
    public static final int group_divider = 2131296398;
    public static final int home = 2131296399;
    public static final int homeAsUp = 2131296400;
    public static final int icon = 2131296401;
    public static final int icon_group = 2131296402;
    public static final int ifRoom = 2131296403;
    public static final int image = 2131296404;
    public static final int imageView = 2131296405;
    public static final int imageView1_settings = 2131296406;
    public static final int imageView2 = 2131296407;
    public static final int imageView2_settings = 2131296408;
    /**
     * imageViewNORLANOAdIcon is placed ahead of imageViewDownload, out of strict spelling order.
     * Its value 2131296409 follows that placement, which again shows that position, not the name,
     * sets the number.
     */
    public static final int imageViewNORLANOAdIcon = 2131296409;
    public static final int imageViewDownload = 2131296410;
    public static final int imageViewFacebook = 2131296411;
    public static final int imageViewFeatured = 2131296412;
    public static final int imageViewGoogle = 2131296413;
    public static final int imageViewPreferences = 2131296414;
    public static final int imageViewShape = 2131296415;
    public static final int imageViewShare = 2131296416;
    public static final int imageViewTwitter = 2131296417;
    public static final int inflateRoot = 2131296418;
    public static final int info = 2131296419;
    public static final int italic = 2131296420;
    public static final int item_touch_helper_previous_elevation = 2131296421;
    public static final int labeled = 2131296422;
    public static final int largeLabel = 2131296423;
    public static final int layout_root = 2131296424;
    public static final int layout_root2 = 2131296425;
    public static final int layout_root_layout = 2131296426;
    public static final int left = 2131296427;
    public static final int licensecode = 2131296428;
    public static final int line1 = 2131296429;
    public static final int line3 = 2131296430;
    public static final int linearLayoutBuy = 2131296431;
    public static final int linearLayoutMaybe = 2131296432;
    public static final int linearLayoutSetUs = 2131296433;
    public static final int linearLayoutSettings = 2131296434;
    public static final int linearLayoutShare = 2131296435;
    public static final int listMode = 2131296436;
    public static final int list_item = 2131296437;
    public static final int mainAdLayout = 2131296438;
    public static final int mainLayout = 2131296439;
    public static final int main_content = 2131296440;
    public static final int masked = 2131296441;
    public static final int message = 2131296442;
    public static final int middle = 2131296443;
    public static final int mini = 2131296444;
    public static final int mtrl_child_content_container = 2131296445;
    public static final int mtrl_internal_children_alpha_tag = 2131296446;
    public static final int multiply = 2131296447;
    /**
     * navigation_header_container skips 2131296448 after multiply.
     */
    public static final int navigation_header_container = 2131296449;
    public static final int never = 2131296450;
    public static final int none = 2131296451;
    public static final int normal = 2131296452;
    public static final int notification_background = 2131296453;
    public static final int notification_main_column = 2131296454;
    public static final int notification_main_column_container = 2131296455;
    public static final int off = 2131296456;
    public static final int on = 2131296457;
    public static final int outline = 2131296458;
    public static final int parallax = 2131296459;
    public static final int parentPanel = 2131296460;
    public static final int parent_matrix = 2131296461;
    public static final int partners = 2131296462;
    public static final int pin = 2131296463;
    /**
     * privacypolicy and privcacypolicy_norlano are separate fields with consecutive ids,
     * 2131296464 and 2131296465. A comparison against one never matches the other, whatever their
     * names suggest.
     */
    public static final int privacypolicy = 2131296464;
    public static final int privcacypolicy_norlano = 2131296465;
    public static final int progress_circular = 2131296466;
    public static final int progress_horizontal = 2131296467;
    public static final int radio = 2131296468;
    public static final int rate = 2131296469;
    public static final int relativeLayoutFull_settings = 2131296470;
    public static final int right = 2131296471;
    public static final int right_icon = 2131296472;
    public static final int right_side = 2131296473;
    public static final int save_image_matrix = 2131296474;
    public static final int save_non_transition_alpha = 2131296475;
    public static final int save_scale_type = 2131296476;
    public static final int screen = 2131296477;
    /**
     * scrollIndicatorDown is 2131296479 because 2131296478, one above screen, is skipped.
     */
    public static final int scrollIndicatorDown = 2131296479;
    public static final int scrollIndicatorUp = 2131296480;
    public static final int scrollView = 2131296481;
    public static final int scrollable = 2131296482;
    public static final int search_badge = 2131296483;
    public static final int search_bar = 2131296484;
    public static final int search_button = 2131296485;
    public static final int search_close_btn = 2131296486;
    public static final int search_edit_frame = 2131296487;
    public static final int search_go_btn = 2131296488;
    public static final int search_mag_icon = 2131296489;
    public static final int search_plate = 2131296490;
    public static final int search_src_text = 2131296491;
    public static final int search_voice_btn = 2131296492;
    public static final int seek_bar = 2131296493;
    public static final int select_dialog_listview = 2131296494;
    public static final int selected = 2131296495;
    public static final int shortcut = 2131296496;
    public static final int showCustom = 2131296497;
    public static final int showHome = 2131296498;
    public static final int showTitle = 2131296499;
    public static final int smallLabel = 2131296500;
    public static final int snackbar_action = 2131296501;
    public static final int snackbar_text = 2131296502;
    /**
     * spacer follows two skipped values, 2131296503 and 2131296504, so it sits three above
     * snackbar_text.
     */
    public static final int spacer = 2131296505;
    public static final int split_action_bar = 2131296506;
    public static final int src_atop = 2131296507;
    public static final int src_in = 2131296508;
    public static final int src_over = 2131296509;
    public static final int start = 2131296510;
    public static final int stretch = 2131296511;
    public static final int submenuarrow = 2131296512;
    public static final int submit_area = 2131296513;
    public static final int tabMode = 2131296514;
    /**
     * The eight tag_ fields are plain ints like the rest and run consecutively from 2131296515 to
     * 2131296522 with no gap.
     */
    public static final int tag_accessibility_actions = 2131296515;
    public static final int tag_accessibility_clickable_spans = 2131296516;
    public static final int tag_accessibility_heading = 2131296517;
    public static final int tag_accessibility_pane_title = 2131296518;
    public static final int tag_screen_reader_focusable = 2131296519;
    public static final int tag_transition_group = 2131296520;
    public static final int tag_unhandled_key_event_manager = 2131296521;
    public static final int tag_unhandled_key_listeners = 2131296522;
    public static final int text = 2131296523;
    public static final int text2 = 2131296524;
    public static final int textSpacerNoButtons = 2131296525;
    public static final int textSpacerNoTitle = 2131296526;
    /**
     * textView1_settings skips 2131296527 after textSpacerNoTitle.
     */
    public static final int textView1_settings = 2131296528;
    public static final int textView2 = 2131296529;
    public static final int textView2_settings = 2131296530;
    /**
     * textViewNORLANOAdSummary and textViewNORLANOAdTitle are placed before textViewAd, out of
     * spelling order, and their values 2131296531 and 2131296532 follow that placement.
     */
    public static final int textViewNORLANOAdSummary = 2131296531;
    public static final int textViewNORLANOAdTitle = 2131296532;
    public static final int textViewAd = 2131296533;
    public static final int textViewBuy = 2131296534;
    public static final int textViewFREE = 2131296535;
    public static final int textViewFeaturedSummary = 2131296536;
    public static final int textViewFeaturedTitle = 2131296537;
    public static final int textViewPrice = 2131296538;
    /**
     * text_input_password_toggle skips 2131296539 after textViewPrice.
     */
    public static final int text_input_password_toggle = 2131296540;
    public static final int textinput_counter = 2131296541;
    public static final int textinput_error = 2131296542;
    public static final int textinput_helper_text = 2131296543;
    public static final int time = 2131296544;
    public static final int title = 2131296545;
    public static final int titleDividerNoCustom = 2131296546;
    public static final int title_template = 2131296547;
    /**
     * toolbar skips 2131296548 after title_template.
     */
    public static final int toolbar = 2131296549;
    public static final int top = 2131296550;
    public static final int topPanel = 2131296551;
    public static final int touch_outside = 2131296552;
    public static final int transition_current_scene = 2131296553;
    public static final int transition_layout_save = 2131296554;
    public static final int transition_position = 2131296555;
    public static final int transition_scene_layoutid_cache = 2131296556;
    public static final int transition_transform = 2131296557;
    public static final int unchecked = 2131296558;
    public static final int uniform = 2131296559;
    public static final int unlabeled = 2131296560;
    public static final int up = 2131296561;
    public static final int useLogo = 2131296562;
    public static final int view_offset_helper = 2131296563;
    public static final int visible = 2131296564;
    public static final int welcomeContent = 2131296565;
    public static final int welcomeVersion = 2131296566;
    public static final int withText = 2131296567;
    /**
     * wrap_content holds the largest value. From 2131296256 to 2131296568 there are 313 possible
     * values. The class declares 298 fields, and the fifteen unused values are the gaps noted
     * above.
     */
    public static final int wrap_content = 2131296568;

}
