/*
 * Holds fixed lookup tables as static fields of an abstract class that declares no methods, so
 * callers read the members directly and never need an instance. Each int[] is an ordered list of
 * attribute IDs. The int fields that share a prefix with an array are zero-based positions into
 * that array, read as a pair, for example Chip[Chip_index3]. One ID can sit in many arrays at
 * different positions, so an index means something only with its own array. The fields are static
 * and not final, so each array object is shared by every reader and none of the ints are
 * compile-time constants.
 */
package app.resources;

/**
 * Styleable attribute sets: each array holds the attribute resource IDs of one styleable,
 * and each int holds the index of an attribute within its styleable's array.
 */
public abstract class ResourceIds {
    /**
     * Holds 29 IDs in ascending order, so valid positions run 0 to 28 and the last, 2130969970,
     * sits at 28. No index fields are declared for this array. Its IDs recur elsewhere at other
     * positions: 2130969810 is at 26 here but at 4 in ActionMode, and 2130969065 is at 12 here, at
     * 3 in AppBarLayout and at 0 in DrawerLayout.
     */
    public static int[] ActionBar = {2130968657, 2130968664, 2130968665, 2130968920, 2130968921, 2130968922, 2130968923,
            2130968924, 2130968925, 2130968998, 2130969030, 2130969031, 2130969065, 2130969205, 2130969213, 2130969219,
            2130969220, 2130969224, 2130969245, 2130969271, 2130969399, 2130969575, 2130969636, 2130969656, 2130969657,
            2130969806, 2130969810, 2130969956, 2130969970};
    /**
     * Single-entry arrays such as this one and the next accept only position 0. Reading position 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int[] ActionBarLayout = {16842931};
    public static int[] ActionMenuItemView = {16843071};
    /**
     * Has length 0, so any element read throws ArrayIndexOutOfBoundsException, while a loop over
     * it runs zero times. The literal builds its own array object, distinct from the one in
     * AppCompatEmojiHelper even though both are empty.
     */
    public static int[] ActionMenuView = new int[0];
    /**
     * Six entries at positions 0 to 5. Five of them also occur in ActionBar, but the positions
     * differ: 2130969205 is at 3 here and at 13 there, and 2130969970 is at 5 here and at 28
     * there. Only 2130968821, at position 2, appears in neither ActionBar nor Toolbar.
     */
    public static int[] ActionMode = {2130968657, 2130968664, 2130968821, 2130969205, 2130969810, 2130969970};
    public static int[] ActivityChooserView = {2130969098, 2130969252};
    /**
     * Eight entries, one smaller ID followed by seven larger ones, with no index fields. Position
     * 0, 16842994, also opens ViewStubCompat's second slot and TabItem's second slot, which shows
     * again that the same ID takes a different index in each array.
     */
    public static int[] AlertDialog = {16842994, 2130968732, 2130968735, 2130969388, 2130969389, 2130969570, 2130969737,
            2130969745};
    /**
     * Holds the same six values in the same order as StateListDrawable. Because each literal
     * creates its own array, writing to an element of one leaves the other unchanged, and a
     * reference comparison between the two fields is false.
     */
    public static int[] AnimatedStateListDrawableCompat = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] AnimatedStateListDrawableItem = {16842960, 16843161};
    public static int[] AnimatedStateListDrawableTransition = {16843161, 16843849, 16843850, 16843851};
    /**
     * Nine entries. Position 3 holds 2130969065, the ID that is also the only entry of
     * DrawerLayout and position 4 of FloatingActionButton, so code that takes a position from one
     * of those arrays cannot reuse it here.
     */
    public static int[] AppBarLayout = {16842964, 16843919, 16844096, 2130969065, 2130969099, 2130969376, 2130969377,
            2130969378, 2130969795};
    public static int[] AppBarLayoutStates = {2130969786, 2130969787, 2130969791, 2130969792};
    public static int[] AppBarLayout_Layout = {2130969372, 2130969373, 2130969374};
    /**
     * Empty like ActionMenuView, so its length is 0 and it has no valid index.
     */
    public static int[] AppCompatEmojiHelper = new int[0];
    public static int[] AppCompatImageView = {16843033, 2130969772, 2130969953, 2130969954};
    public static int[] AppCompatSeekBar = {16843074, 2130969947, 2130969948, 2130969949};
    public static int[] AppCompatTextHelper = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Twenty-two entries, positions 0 to 21. Position 19 holds 2130969380, which sits at position
     * 2 in both MaterialTextView and MaterialTextAppearance. Position 0, 16842804, also opens
     * AppCompatTextHelper, Chip, MaterialTextView, SearchBar, SearchView, ThemeEnforcement and
     * Tooltip.
     */
    public static int[] AppCompatTextView = {16842804, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654,
            2130969043, 2130969044, 2130969045, 2130969046, 2130969048, 2130969049, 2130969050, 2130969051, 2130969069,
            2130969134, 2130969170, 2130969179, 2130969300, 2130969380, 2130969862, 2130969917};
    /**
     * The list opens with two smaller IDs and then runs through a long block of larger ones. No
     * index fields are declared for it, so its positions are not named anywhere in this class.
     */
    public static int[] AppCompatTheme = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610,
            2130968611, 2130968617, 2130968621, 2130968622, 2130968623, 2130968624, 2130968648, 2130968705, 2130968724,
            2130968725, 2130968726, 2130968727, 2130968728, 2130968737, 2130968738, 2130968766, 2130968777, 2130968834,
            2130968835, 2130968836, 2130968838, 2130968839, 2130968840, 2130968841, 2130968866, 2130968868, 2130968890,
            2130968935, 2130969020, 2130969025, 2130969026, 2130969033, 2130969038, 2130969056, 2130969057, 2130969061,
            2130969062, 2130969064, 2130969219, 2130969238, 2130969384, 2130969385, 2130969386, 2130969387, 2130969390,
            2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969606,
            2130969607, 2130969608, 2130969635, 2130969637, 2130969665, 2130969667, 2130969668, 2130969669, 2130969701,
            2130969706, 2130969708, 2130969709, 2130969756, 2130969757, 2130969823, 2130969885, 2130969887, 2130969888,
            2130969889, 2130969891, 2130969892, 2130969893, 2130969894, 2130969905, 2130969906, 2130969973, 2130969974,
            2130969976, 2130969977, 2130970034, 2130970049, 2130970050, 2130970051, 2130970052, 2130970053, 2130970054,
            2130970055, 2130970056, 2130970057, 2130970058};
    /**
     * Twenty-seven entries, positions 0 to 26, with no index fields declared.
     */
    public static int[] BadgeStyle = {2130968646, 2130968658, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672,
            2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682,
            2130968683, 2130968684, 2130969221, 2130969222, 2130969299, 2130969457, 2130969461, 2130969583, 2130969585,
            2130970032, 2130970033};
    /**
     * Ten entries, positions 0 to 9. The index fields that follow cover positions 1 through 9
     * only. Position 0, 16843065, has no named field, although the array still holds it, so the
     * length stays 10.
     */
    public static int[] BaseProgressIndicator = {16843065, 2130969210, 2130969246, 2130969251, 2130969501, 2130969728,
            2130969730, 2130969985, 2130969988, 2130969995};
    /**
     * Each field here equals the number in its own name. index1 reads 2130969210, and index9, the
     * highest, reads the last entry 2130969995.
     */
    public static int BaseProgressIndicator_index1 = 1;
    public static int BaseProgressIndicator_index2 = 2;
    public static int BaseProgressIndicator_index3 = 3;
    public static int BaseProgressIndicator_index4 = 4;
    public static int BaseProgressIndicator_index5 = 5;
    public static int BaseProgressIndicator_index6 = 6;
    public static int BaseProgressIndicator_index7 = 7;
    public static int BaseProgressIndicator_index8 = 8;
    public static int BaseProgressIndicator_index9 = 9;
    /**
     * Seventeen entries, positions 0 to 16, with no index fields. Position 1 holds 2130968666,
     * which recurs at position 1 of FloatingActionButton and ViewBackgroundHelper and at 4 of
     * MaterialAlertDialog.
     */
    public static int[] BottomAppBar = {2130968619, 2130968666, 2130969065, 2130969117, 2130969118, 2130969119,
            2130969120, 2130969121, 2130969122, 2130969123, 2130969214, 2130969495, 2130969574, 2130969598, 2130969600,
            2130969601, 2130969679};
    /**
     * Five entries. 2130969714 and 2130969722 at positions 3 and 4 form a pair that recurs across
     * many arrays below.
     */
    public static int[] BottomNavigationView = {16843072, 2130968910, 2130969265, 2130969714, 2130969722};
    /**
     * Twenty-four entries, positions 0 to 23. Position 14 holds 2130969404, which is position 0 of
     * Insets. Of the IDs the two arrays share, the next six follow in the same order in both but
     * at different offsets.
     */
    public static int[] BottomSheetBehavior_Layout = {16843039, 16843040, 16843840, 2130968666, 2130968691, 2130968692,
            2130968693, 2130968694, 2130968695, 2130968697, 2130968698, 2130968699, 2130968700, 2130969187, 2130969404,
            2130969405, 2130969406, 2130969598, 2130969600, 2130969601, 2130969605, 2130969714, 2130969722, 2130969727};
    /**
     * Has no initializer, so Java sets it to the default 0. It names position 0, 16843039. Every
     * field in this class that names position 0 is written this way rather than with an explicit =
     * 0.
     */
    public static int BottomSheetBehavior_Layout_index0;
    public static int BottomSheetBehavior_Layout_index1 = 1;
    public static int BottomSheetBehavior_Layout_index2 = 2;
    public static int BottomSheetBehavior_Layout_index3 = 3;
    public static int BottomSheetBehavior_Layout_index4 = 4;
    public static int BottomSheetBehavior_Layout_index5 = 5;
    public static int BottomSheetBehavior_Layout_index6 = 6;
    public static int BottomSheetBehavior_Layout_index7 = 7;
    public static int BottomSheetBehavior_Layout_index8 = 8;
    public static int BottomSheetBehavior_Layout_index9 = 9;
    public static int BottomSheetBehavior_Layout_index10 = 10;
    public static int BottomSheetBehavior_Layout_index11 = 11;
    public static int BottomSheetBehavior_Layout_index12 = 12;
    public static int BottomSheetBehavior_Layout_index13 = 13;
    public static int BottomSheetBehavior_Layout_index14 = 14;
    public static int BottomSheetBehavior_Layout_index15 = 15;
    public static int BottomSheetBehavior_Layout_index16 = 16;
    public static int BottomSheetBehavior_Layout_index17 = 17;
    public static int BottomSheetBehavior_Layout_index18 = 18;
    public static int BottomSheetBehavior_Layout_index19 = 19;
    public static int BottomSheetBehavior_Layout_index20 = 20;
    public static int BottomSheetBehavior_Layout_index21 = 21;
    /**
     * No field names position 22, which holds 2130969722. The array still has 24 entries, so
     * index23 reads the last one, 2130969727, and positions 0 to 21 are unaffected.
     */
    public static int BottomSheetBehavior_Layout_index23 = 23;
    public static int[] ButtonBarLayout = {2130968628};
    public static int[] Capability = {2130969664, 2130969725};
    /**
     * Thirteen entries, positions 0 to 12, opening with two smaller IDs.
     */
    public static int[] CardView = {16843071, 16843072, 2130968741, 2130968742, 2130968743, 2130968745, 2130968746,
            2130968747, 2130968926, 2130968927, 2130968929, 2130968930, 2130968932};
    /**
     * The only index field for CardView. Position 3 reads 2130968742.
     */
    public static int CardView_index3 = 3;
    /**
     * Eleven consecutive-looking entries at positions 0 to 10. Only position 0 has a named field.
     */
    public static int[] Carousel = {2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755,
            2130968756, 2130968757, 2130968758, 2130968759};
    /**
     * Defaults to 0, so it reads the first entry, 2130968749.
     */
    public static int Carousel_index0;
    public static int[] CheckedTextView = {16843016, 2130968763, 2130968764, 2130968765};
    /**
     * Forty-two entries, positions 0 to 41. The first seven are smaller IDs and the rest larger.
     * Position 37 holds 2130969714, position 38 holds 2130969722, and position 41 holds the last
     * entry, 2130969922.
     */
    public static int[] Chip = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968769,
            2130968770, 2130968774, 2130968775, 2130968778, 2130968779, 2130968780, 2130968782, 2130968783, 2130968784,
            2130968785, 2130968786, 2130968787, 2130968788, 2130968793, 2130968794, 2130968795, 2130968797, 2130968814,
            2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130969083, 2130969211, 2130969225,
            2130969230, 2130969682, 2130969714, 2130969722, 2130969733, 2130969907, 2130969922};
    /**
     * Defaults to 0 and reads 16842804. The fields below skip position 2 (16842904) and position
     * 38 (2130969722). Every other position from 0 to 41 has its own field.
     */
    public static int Chip_index0;
    public static int Chip_index1 = 1;
    /**
     * Follows index1, because no field names position 2. An index read as Chip_index1 + 1 would
     * land on position 2 and not on this field's position 3.
     */
    public static int Chip_index3 = 3;
    public static int Chip_index4 = 4;
    public static int Chip_index5 = 5;
    public static int Chip_index6 = 6;
    public static int Chip_index7 = 7;
    public static int Chip_index8 = 8;
    public static int Chip_index9 = 9;
    public static int Chip_index10 = 10;
    public static int Chip_index11 = 11;
    public static int Chip_index12 = 12;
    public static int Chip_index13 = 13;
    public static int Chip_index14 = 14;
    public static int Chip_index15 = 15;
    public static int Chip_index16 = 16;
    public static int Chip_index17 = 17;
    public static int Chip_index18 = 18;
    public static int Chip_index19 = 19;
    public static int Chip_index20 = 20;
    public static int Chip_index21 = 21;
    public static int Chip_index22 = 22;
    public static int Chip_index23 = 23;
    public static int Chip_index24 = 24;
    public static int Chip_index25 = 25;
    public static int Chip_index26 = 26;
    public static int Chip_index27 = 27;
    public static int Chip_index28 = 28;
    public static int Chip_index29 = 29;
    public static int Chip_index30 = 30;
    public static int Chip_index31 = 31;
    public static int Chip_index32 = 32;
    public static int Chip_index33 = 33;
    public static int Chip_index34 = 34;
    public static int Chip_index35 = 35;
    public static int Chip_index36 = 36;
    public static int Chip_index37 = 37;
    /**
     * index39 reads 2130969733. Position 38, just before it, holds 2130969722. That ID also has no
     * index field in FloatingActionButton, MaterialButton, MaterialCardView, ShapeableImageView or
     * TextInputLayout, while MaterialShape_index1 names it at position 1 of the two-entry
     * MaterialShape array.
     */
    public static int Chip_index39 = 39;
    public static int Chip_index40 = 40;
    /**
     * Highest Chip index. It reads 2130969922, the last of the 42 entries.
     */
    public static int Chip_index41 = 41;
    /**
     * Seven entries with no index fields.
     */
    public static int[] ChipGroup = {2130968768, 2130968789, 2130968790, 2130968791, 2130969710, 2130969746, 2130969748};
    /**
     * Three entries, each named by the fields that follow. They share no ID with
     * LinearProgressIndicator, and their fields are separate from those of BaseProgressIndicator.
     */
    public static int[] CircularProgressIndicator = {2130969247, 2130969249, 2130969250};
    public static int CircularProgressIndicator_index0;
    public static int CircularProgressIndicator_index1 = 1;
    public static int CircularProgressIndicator_index2 = 2;
    /**
     * Two entries, both named by the next two fields.
     */
    public static int[] ClockFaceView = {2130968810, 2130968813};
    public static int ClockFaceView_index0;
    public static int ClockFaceView_index1 = 1;
    /**
     * Three entries. Position 1, 2130969435, is also the only entry of RadialViewGroup, where
     * RadialViewGroup_index0 names it at position 0.
     */
    public static int[] ClockHandView = {2130968811, 2130969435, 2130969711};
    public static int ClockHandView_index0;
    /**
     * Reads 2130969435, the ID that RadialViewGroup holds at position 0.
     */
    public static int ClockHandView_index1 = 1;
    public static int ClockHandView_index2 = 2;
    /**
     * Twenty-four entries, positions 0 to 23, with no index fields. Position 18 holds 2130969956,
     * which also appears in ActionBar and Toolbar.
     */
    public static int[] CollapsingToolbarLayout = {2130968825, 2130968826, 2130968827, 2130968933, 2130969101, 2130969102,
            2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969116, 2130969181, 2130969460,
            2130969695, 2130969697, 2130969796, 2130969956, 2130969958, 2130969959, 2130969966, 2130969969, 2130969972};
    public static int[] CollapsingToolbarLayout_Layout = {2130969310, 2130969311};
    /**
     * Five entries. 16843551 here also opens KeyAttribute, KeyCycle and KeyTimeCycle.
     */
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968629, 2130969295};
    public static int[] CompoundButton = {16843015, 2130968729, 2130968739, 2130968740};
    /**
     * A long list that shares most of its IDs with ConstraintLayout_Layout, ConstraintSet and
     * Layout, but at shifting positions. 16842948 is at 0 in all four, while 16842996 is at 3 here
     * and at 1 in Layout. Adding or removing an ID early in one list moves every later position in
     * that list only.
     */
    public static int[] Constraint = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633,
            2130968636, 2130968686, 2130968687, 2130968688, 2130968761, 2130968915, 2130968916, 2130969042, 2130969150,
            2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
            2130969160, 2130969161, 2130969162, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969201,
            2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
            2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329,
            2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
            2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347,
            2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
            2130969357, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366,
            2130969367, 2130969370, 2130969375, 2130969551, 2130969552, 2130969614, 2130969622, 2130969628, 2130969659,
            2130969660, 2130969661, 2130969998, 2130970000, 2130970002, 2130970039};
    /**
     * Opens with 16842948 at position 0, as Constraint does. Its second entry, 16842965, does not
     * occur in Constraint, so its positions drift from Constraint's right after the first element.
     */
    public static int[] ConstraintLayout_Layout = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071,
            16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968686, 2130968687,
            2130968688, 2130968761, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968912, 2130968915,
            2130968916, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157,
            2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969201, 2130969304, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
            2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326,
            2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
            2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344,
            2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353,
            2130969354, 2130969355, 2130969356, 2130969357, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363,
            2130969364, 2130969365, 2130969366, 2130969367, 2130969370, 2130969371, 2130969375};
    /**
     * Two entries with no index fields.
     */
    public static int[] ConstraintLayout_placeholder = {2130968918, 2130969627};
    /**
     * Close to Constraint but not equal. It includes 16843189 and 16843190, which Constraint
     * lacks, so from that point on the same ID sits at a later position here.
     */
    public static int[] ConstraintSet = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968633, 2130968636, 2130968686, 2130968687, 2130968688, 2130968761, 2130968911, 2130968915,
            2130968916, 2130969018, 2130969042, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
            2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969164, 2130969165,
            2130969166, 2130969167, 2130969168, 2130969201, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316,
            2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
            2130969326, 2130969327, 2130969328, 2130969329, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
            2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344,
            2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969354,
            2130969355, 2130969356, 2130969357, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364,
            2130969365, 2130969366, 2130969367, 2130969370, 2130969375, 2130969551, 2130969552, 2130969614, 2130969622,
            2130969628, 2130969661, 2130969784, 2130970000, 2130970002};
    public static int[] CoordinatorLayout = {2130969294, 2130969794};
    /**
     * Seven entries. 16842931 at position 0 is also the only entry of ActionBarLayout and the
     * first of LinearLayoutCompat_Layout.
     */
    public static int[] CoordinatorLayout_Layout = {16842931, 2130969307, 2130969308, 2130969309, 2130969358, 2130969368,
            2130969369};
    /**
     * Eleven entries with no index fields.
     */
    public static int[] CustomAttribute = {2130968645, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996,
            2130968997, 2130968999, 2130969000, 2130969001, 2130969497};
    /**
     * Eight entries with no index fields.
     */
    public static int[] DrawerArrowToggle = {2130968643, 2130968644, 2130968685, 2130968833, 2130969047, 2130969186,
            2130969755, 2130969928};
    public static int[] DrawerLayout = {2130969065};
    /**
     * Seven entries. 2130969065 is at position 1 here but at 4 in FloatingActionButton.
     */
    public static int[] ExtendedFloatingActionButton = {2130968824, 2130969065, 2130969109, 2130969110, 2130969211,
            2130969733, 2130969738};
    /**
     * Position 0, 2130968689, is the same ID as the only entry of
     * FloatingActionButton_Behavior_Layout. In both arrays it sits at 0.
     */
    public static int[] ExtendedFloatingActionButton_Behavior_Layout = {2130968689, 2130968690};
    /**
     * Defaults to 0 and reads 2130968689. The next field reads 2130968690.
     */
    public static int ExtendedFloatingActionButton_Behavior_Layout_index0;
    public static int ExtendedFloatingActionButton_Behavior_Layout_index1 = 1;
    /**
     * Seventeen entries, positions 0 to 16. Position 1 is 2130968666 and position 2 is 2130968667,
     * the same pair at the same positions as in ViewBackgroundHelper. Positions 13 and 14 hold
     * 2130969714 and 2130969722.
     */
    public static int[] FloatingActionButton = {16842766, 2130968666, 2130968667, 2130968704, 2130969065, 2130969083,
            2130969124, 2130969125, 2130969211, 2130969223, 2130969459, 2130969654, 2130969682, 2130969714, 2130969722,
            2130969733, 2130970027};
    /**
     * The fields for this array carry descriptive suffixes instead of numbers, but each still
     * holds a position. This one defaults to 0 and reads 16842766, which also opens
     * MaterialButtonToggleGroup, MenuGroup, Slider and TextInputLayout.
     */
    public static int FloatingActionButton_android_enabled;
    public static int FloatingActionButton_backgroundTint = 1;
    public static int FloatingActionButton_backgroundTintMode = 2;
    public static int FloatingActionButton_borderWidth = 3;
    /**
     * Reads position 4, 2130969065, the ID that is DrawerLayout's only entry.
     */
    public static int FloatingActionButton_elevation = 4;
    public static int FloatingActionButton_ensureMinTouchTargetSize = 5;
    public static int FloatingActionButton_fabCustomSize = 6;
    public static int FloatingActionButton_fabSize = 7;
    public static int FloatingActionButton_hideMotionSpec = 8;
    public static int FloatingActionButton_hoveredFocusedTranslationZ = 9;
    public static int FloatingActionButton_maxImageSize = 10;
    public static int FloatingActionButton_pressedTranslationZ = 11;
    /**
     * Position 12 reads 2130969682. The next declared field jumps to 15, so positions 13 and 14
     * have no named field.
     */
    public static int FloatingActionButton_rippleColor = 12;
    /**
     * Reads 2130969733. useCompatPadding at 16 reads the last entry, 2130970027, which matches the
     * array length of 17.
     */
    public static int FloatingActionButton_showMotionSpec = 15;
    public static int FloatingActionButton_useCompatPadding = 16;
    public static int[] FloatingActionButton_Behavior_Layout = {2130968689};
    /**
     * Defaults to 0, the only valid position in its one-entry array.
     */
    public static int FloatingActionButton_Behavior_Layout_behavior_autoHide;
    public static int[] FlowLayout = {2130969282, 2130969381};
    public static int[] FontFamily = {2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177};
    /**
     * Ten entries. 2130969179 sits at position 7 here, at 17 in AppCompatTextView and at 13 in
     * TextAppearance.
     */
    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969169, 2130969178,
            2130969179, 2130969180, 2130970007};
    public static int[] ForegroundLinearLayout = {16843017, 16843264, 2130969183};
    /**
     * Defaults to 0. Together with the next two fields it names every position of the three-entry
     * array, so ForegroundLinearLayout[2] is 2130969183.
     */
    public static int ForegroundLinearLayout_android_foreground;
    public static int ForegroundLinearLayout_android_foregroundGravity = 1;
    public static int ForegroundLinearLayout_foregroundInsidePadding = 2;
    /**
     * 16842755 is at position 0 here and in FragmentContainerView. 16842961 is at 2 here but at 1
     * there, because this array also holds 16842960.
     */
    public static int[] Fragment = {16842755, 16842960, 16842961};
    public static int[] FragmentContainerView = {16842755, 16842961};
    /**
     * Twelve entries with no index fields.
     */
    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    public static int[] GradientColorItem = {16843173, 16844052};
    /**
     * Fourteen entries with no index fields.
     */
    public static int[] ImageFilterView = {2130968631, 2130968701, 2130968723, 2130968934, 2130968987, 2130969239,
            2130969240, 2130969241, 2130969242, 2130969596, 2130969684, 2130969685, 2130969687, 2130970041};
    /**
     * Eight entries. 2130969404 at position 0 is also position 14 of BottomSheetBehavior_Layout.
     */
    public static int[] Insets = {2130969404, 2130969405, 2130969406, 2130969598, 2130969600, 2130969601, 2130969603,
            2130969605};
    /**
     * Nineteen entries with no index fields. The block of smaller IDs comes first, then 2130968991
     * at position 12.
     */
    public static int[] KeyAttribute = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968991, 2130969185, 2130969551, 2130969553, 2130969998,
            2130970000, 2130970002};
    /**
     * Twenty-one entries. Positions 0 to 15 match KeyTimeCycle exactly. At 16 this array holds
     * 2130970043 while KeyTimeCycle holds 2130970042, and the two end with 2130970047 and
     * 2130970046 respectively.
     */
    public static int[] KeyCycle = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968991, 2130969185, 2130969551, 2130969553, 2130970000, 2130970002, 2130970043,
            2130970044, 2130970045, 2130970046, 2130970047};
    /**
     * Twelve entries with no index fields. 2130968991 opens the list here but sits at 12 in
     * KeyAttribute.
     */
    public static int[] KeyPosition = {2130968991, 2130969042, 2130969185, 2130969292, 2130969553, 2130969614,
            2130969616, 2130969617, 2130969618, 2130969619, 2130969749, 2130970000};
    public static int[] KeyTimeCycle = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130968991, 2130969185, 2130969551, 2130969553, 2130970000, 2130970002, 2130970042,
            2130970043, 2130970044, 2130970045, 2130970046};
    /**
     * Thirteen entries with no index fields.
     */
    public static int[] KeyTrigger = {2130969185, 2130969553, 2130969554, 2130969555, 2130969586, 2130969588,
            2130969589, 2130970004, 2130970005, 2130970006, 2130970036, 2130970037, 2130970038};
    /**
     * Shares its early entries with Constraint, and ends with four IDs, from 2130969458 to
     * 2130969504, that appear in neither Constraint nor ConstraintSet.
     */
    public static int[] Layout = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968686, 2130968687, 2130968688, 2130968761, 2130968915, 2130968916, 2130969201, 2130969312,
            2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
            2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
            2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
            2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969347, 2130969348, 2130969349,
            2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969359,
            2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969370,
            2130969375, 2130969458, 2130969463, 2130969500, 2130969504};
    /**
     * Nine entries. 16842948 sits at position 1 here, not at 0 as in the constraint lists.
     */
    public static int[] LinearLayoutCompat = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969031, 2130969036,
            2130969493, 2130969731};
    public static int[] LinearLayoutCompat_Layout = {16842931, 16842996, 16842997, 16843137};
    /**
     * Three entries. 2130969994 at position 2 is also the last entry of Slider.
     */
    public static int[] LinearProgressIndicator = {2130969244, 2130969248, 2130969994};
    /**
     * Defaults to 0 and reads 2130969244. Fields 0 to 2 cover every position.
     */
    public static int LinearProgressIndicator_index0;
    public static int LinearProgressIndicator_index1 = 1;
    public static int LinearProgressIndicator_index2 = 2;
    public static int[] ListPopupWindow = {16843436, 16843437};
    /**
     * Five entries, all named by the fields below. index4 reads 2130968666, the same ID that
     * BottomAppBar holds at 1.
     */
    public static int[] MaterialAlertDialog = {2130968659, 2130968660, 2130968661, 2130968662, 2130968666};
    public static int MaterialAlertDialog_index0;
    public static int MaterialAlertDialog_index1 = 1;
    public static int MaterialAlertDialog_index2 = 2;
    public static int MaterialAlertDialog_index3 = 3;
    public static int MaterialAlertDialog_index4 = 4;
    /**
     * Six entries with no index fields.
     */
    public static int[] MaterialAlertDialogTheme = {2130969407, 2130969408, 2130969409, 2130969410, 2130969411,
            2130969412};
    /**
     * Seven entries. The fields that follow name every position from 0 to 6.
     */
    public static int[] MaterialAutoCompleteTextView = {16843296, 16843916, 2130969055, 2130969741, 2130969742,
            2130969743, 2130969744};
    public static int MaterialAutoCompleteTextView_index0;
    public static int MaterialAutoCompleteTextView_index1 = 1;
    public static int MaterialAutoCompleteTextView_index2 = 2;
    public static int MaterialAutoCompleteTextView_index3 = 3;
    public static int MaterialAutoCompleteTextView_index4 = 4;
    public static int MaterialAutoCompleteTextView_index5 = 5;
    public static int MaterialAutoCompleteTextView_index6 = 6;
    /**
     * Twenty-two entries, positions 0 to 21. Position 9 holds 2130969065, positions 17 and 18 hold
     * 2130969714 and 2130969722, and position 21 holds the last entry, 2130969971.
     */
    public static int[] MaterialButton = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968666,
            2130968667, 2130968943, 2130969065, 2130969224, 2130969226, 2130969227, 2130969228, 2130969231, 2130969232,
            2130969682, 2130969714, 2130969722, 2130969798, 2130969799, 2130969971};
    /**
     * Defaults to 0 and reads 16842964. The fields run without a gap up to index16, then resume at
     * index19.
     */
    public static int MaterialButton_index0;
    public static int MaterialButton_index1 = 1;
    public static int MaterialButton_index2 = 2;
    public static int MaterialButton_index3 = 3;
    public static int MaterialButton_index4 = 4;
    public static int MaterialButton_index5 = 5;
    public static int MaterialButton_index6 = 6;
    public static int MaterialButton_index7 = 7;
    public static int MaterialButton_index8 = 8;
    public static int MaterialButton_index9 = 9;
    public static int MaterialButton_index10 = 10;
    public static int MaterialButton_index11 = 11;
    public static int MaterialButton_index12 = 12;
    public static int MaterialButton_index13 = 13;
    public static int MaterialButton_index14 = 14;
    public static int MaterialButton_index15 = 15;
    public static int MaterialButton_index16 = 16;
    /**
     * Reads 2130969798. No field names positions 17 or 18, so index16 + 1 lands on a position with
     * no field of its own.
     */
    public static int MaterialButton_index19 = 19;
    public static int MaterialButton_index20 = 20;
    public static int MaterialButton_index21 = 21;
    /**
     * Four entries, all named by the fields below.
     */
    public static int[] MaterialButtonToggleGroup = {16842766, 2130968767, 2130969710, 2130969748};
    public static int MaterialButtonToggleGroup_index0;
    public static int MaterialButtonToggleGroup_index1 = 1;
    public static int MaterialButtonToggleGroup_index2 = 2;
    public static int MaterialButtonToggleGroup_index3 = 3;
    /**
     * Eleven entries. The fields below name positions 1 to 5 and 7 to 10. Position 0 (16843277)
     * and position 6 (2130969581) have no field.
     */
    public static int[] MaterialCalendar = {16843277, 2130968666, 2130969004, 2130969005, 2130969006, 2130969007,
            2130969581, 2130969666, 2130970063, 2130970064, 2130970065};
    public static int MaterialCalendar_index1 = 1;
    public static int MaterialCalendar_index2 = 2;
    public static int MaterialCalendar_index3 = 3;
    public static int MaterialCalendar_index4 = 4;
    public static int MaterialCalendar_index5 = 5;
    public static int MaterialCalendar_index7 = 7;
    public static int MaterialCalendar_index8 = 8;
    public static int MaterialCalendar_index9 = 9;
    public static int MaterialCalendar_index10 = 10;
    /**
     * Ten entries, fully named by index0 to index9.
     */
    public static int[] MaterialCalendarItem = {16843191, 16843192, 16843193, 16843194, 2130969263, 2130969275,
            2130969276, 2130969283, 2130969284, 2130969289};
    public static int MaterialCalendarItem_index0;
    public static int MaterialCalendarItem_index1 = 1;
    public static int MaterialCalendarItem_index2 = 2;
    public static int MaterialCalendarItem_index3 = 3;
    public static int MaterialCalendarItem_index4 = 4;
    public static int MaterialCalendarItem_index5 = 5;
    public static int MaterialCalendarItem_index6 = 6;
    public static int MaterialCalendarItem_index7 = 7;
    public static int MaterialCalendarItem_index8 = 8;
    public static int MaterialCalendarItem_index9 = 9;
    /**
     * Thirteen entries. Fields name positions 0 to 7, 11 and 12. Positions 8 to 10 hold
     * 2130969714, 2130969722 and 2130969788.
     */
    public static int[] MaterialCardView = {16843237, 2130968744, 2130968769, 2130968771, 2130968772, 2130968773,
            2130968774, 2130969682, 2130969714, 2130969722, 2130969788, 2130969798, 2130969799};
    public static int MaterialCardView_index0;
    public static int MaterialCardView_index1 = 1;
    public static int MaterialCardView_index2 = 2;
    public static int MaterialCardView_index3 = 3;
    public static int MaterialCardView_index4 = 4;
    public static int MaterialCardView_index5 = 5;
    public static int MaterialCardView_index6 = 6;
    public static int MaterialCardView_index7 = 7;
    /**
     * Reads 2130969798. 2130969799 follows at 12, the last position.
     */
    public static int MaterialCardView_index11 = 11;
    public static int MaterialCardView_index12 = 12;
    /**
     * Eleven entries. Position 5 holds 2130968739, which has no field here but is position 0 of
     * MaterialRadioButton. Position 10 holds 2130970029, which MaterialRadioButton names at 1 and
     * SwitchMaterial holds as its only entry.
     */
    public static int[] MaterialCheckBox = {16843015, 2130968729, 2130968731, 2130968733, 2130968734, 2130968739,
            2130968760, 2130968776, 2130969087, 2130969094, 2130970029};
    public static int MaterialCheckBox_index0;
    public static int MaterialCheckBox_index1 = 1;
    public static int MaterialCheckBox_index2 = 2;
    public static int MaterialCheckBox_index3 = 3;
    public static int MaterialCheckBox_index4 = 4;
    /**
     * Follows index4 directly, because no field names position 5.
     */
    public static int MaterialCheckBox_index6 = 6;
    public static int MaterialCheckBox_index7 = 7;
    public static int MaterialCheckBox_index8 = 8;
    public static int MaterialCheckBox_index9 = 9;
    /**
     * Reads 2130970029, the last of the eleven entries.
     */
    public static int MaterialCheckBox_index10 = 10;
    public static int[] MaterialCheckBoxStates = {2130969789, 2130969790};
    /**
     * Five entries with no index fields.
     */
    public static int[] MaterialDivider = {2130969032, 2130969034, 2130969035, 2130969037, 2130969301};
    /**
     * Two entries. Both IDs also occur in MaterialCheckBox, at positions 5 and 10.
     */
    public static int[] MaterialRadioButton = {2130968739, 2130970029};
    public static int MaterialRadioButton_index0;
    public static int MaterialRadioButton_index1 = 1;
    /**
     * Holds the recurring pair 2130969714 and 2130969722 at positions 0 and 1, and names both with
     * the next two fields.
     */
    public static int[] MaterialShape = {2130969714, 2130969722};
    public static int MaterialShape_index0;
    public static int MaterialShape_index1 = 1;
    /**
     * Seven entries with no index fields.
     */
    public static int[] MaterialSwitch = {2130969932, 2130969933, 2130969934, 2130969935, 2130969989, 2130969990,
            2130969991};
    /**
     * Differs from MaterialTextView only at position 0. Positions 1 and 2 hold the same IDs in
     * both arrays, so index1 and index2 read equal values from either.
     */
    public static int[] MaterialTextAppearance = {16843958, 16844159, 2130969380};
    public static int MaterialTextAppearance_index0;
    public static int MaterialTextAppearance_index1 = 1;
    public static int MaterialTextAppearance_index2 = 2;
    /**
     * Position 0 is 16842804, where MaterialTextAppearance has 16843958.
     */
    public static int[] MaterialTextView = {16842804, 16844159, 2130969380};
    public static int MaterialTextView_index0;
    public static int MaterialTextView_index1 = 1;
    public static int MaterialTextView_index2 = 2;
    public static int[] MaterialTimePicker = {2130968666, 2130968812, 2130969293};
    /**
     * Five entries, all named. 2130969574 at position 2 also appears in BottomAppBar and
     * SearchBar.
     */
    public static int[] MaterialToolbar = {2130969400, 2130969402, 2130969574, 2130969807, 2130969957};
    public static int MaterialToolbar_index0;
    public static int MaterialToolbar_index1 = 1;
    public static int MaterialToolbar_index2 = 2;
    public static int MaterialToolbar_index3 = 3;
    public static int MaterialToolbar_index4 = 4;
    /**
     * Six entries with no index fields. MenuItem holds the same 16842766 at position 1.
     */
    public static int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Twenty-three entries with no index fields.
     */
    public static int[] MenuItem = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968630,
            2130968919, 2130969231, 2130969232, 2130969584, 2130969729, 2130969979};
    /**
     * Nine entries with no index fields.
     */
    public static int[] MenuView = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969653,
            2130969800};
    public static int[] MockView = {2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510};
    /**
     * Ten entries. Several also open or close the constraint lists, for example 2130968633 and
     * 2130970000.
     */
    public static int[] Motion = {2130968633, 2130968636, 2130969042, 2130969550, 2130969552, 2130969614, 2130969659,
            2130969660, 2130969661, 2130970000};
    public static int[] MotionHelper = {2130969587, 2130969590};
    public static int[] MotionLayout = {2130968640, 2130968988, 2130969304, 2130969511, 2130969551, 2130969734};
    public static int[] MotionScene = {2130969008, 2130969305};
    public static int[] MotionTelltales = {2130969859, 2130969860, 2130969861};
    public static int[] NavigationBarActiveIndicator = {16843093, 16843097, 16843173, 2130969403, 2130969714};
    /**
     * Sixteen entries with no index fields.
     */
    public static int[] NavigationBarView = {2130968615, 2130968666, 2130969065, 2130969261, 2130969262, 2130969267,
            2130969268, 2130969272, 2130969273, 2130969274, 2130969286, 2130969287, 2130969288, 2130969289, 2130969298,
            2130969494};
    public static int[] NavigationRailView = {2130969204, 2130969270, 2130969496, 2130969598, 2130969603, 2130969605,
            2130969714, 2130969722};
    /**
     * Thirty-six entries with no index fields.
     */
    public static int[] NavigationView = {16842931, 16842964, 16842973, 16843039, 2130968707, 2130969034, 2130969035,
            2130969053, 2130969065, 2130969204, 2130969262, 2130969264, 2130969266, 2130969267, 2130969268, 2130969269,
            2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969285,
            2130969287, 2130969289, 2130969290, 2130969494, 2130969714, 2130969722, 2130969801, 2130969802, 2130969803,
            2130969804, 2130969980};
    public static int[] OnClick = {2130968809, 2130969857};
    /**
     * Nineteen entries with no index fields.
     */
    public static int[] OnSwipe = {2130968647, 2130969039, 2130969040, 2130969041, 2130969379, 2130969454, 2130969462,
            2130969556, 2130969579, 2130969592, 2130969683, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771,
            2130969981, 2130969982, 2130969983};
    public static int[] PopupWindow = {16843126, 16843465, 2130969595};
    public static int[] PopupWindowBackgroundState = {2130969785};
    public static int[] PropertySet = {16842972, 16843551, 2130969346, 2130969551, 2130970039};
    /**
     * One entry, named at position 0 by the next field.
     */
    public static int[] RadialViewGroup = {2130969435};
    /**
     * Defaults to 0 and reads 2130969435, which ClockHandView holds at position 1.
     */
    public static int RadialViewGroup_index0;
    public static int[] RangeSlider = {2130969502, 2130970031};
    public static int[] RecycleListView = {2130969597, 2130969604};
    /**
     * Twelve entries. Only position 0 is named.
     */
    public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130969126, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969306, 2130969681, 2130969754, 2130969773};
    /**
     * Defaults to 0 and reads 16842948, the only entry of ViewPager2.
     */
    public static int RecyclerView_android_orientation;
    public static int[] ScrimInsetsFrameLayout = {2130969254};
    public static int[] ScrollingViewBehavior_Layout = {2130968696};
    /**
     * Defaults to 0, the only valid position of the one-entry array above.
     */
    public static int ScrollingViewBehavior_Layout_behavior_overlapTop;
    /**
     * Thirteen entries with no index fields.
     */
    public static int[] SearchBar = {16842804, 16843087, 16843088, 2130968666, 2130969009, 2130969012, 2130969065,
            2130969182, 2130969212, 2130969574, 2130969798, 2130969799, 2130969955};
    /**
     * Twenty-nine entries with no index fields.
     */
    public static int[] SearchView = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634,
            2130968635, 2130968649, 2130968656, 2130968666, 2130968814, 2130968909, 2130969011, 2130969188, 2130969204,
            2130969212, 2130969233, 2130969303, 2130969662, 2130969663, 2130969698, 2130969699, 2130969700, 2130969805,
            2130969814, 2130970028, 2130970040};
    /**
     * Ten entries, fully named by index0 to index9.
     */
    public static int[] ShapeAppearance = {2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968944,
            2130968945, 2130968946, 2130968947, 2130968948};
    public static int ShapeAppearance_index0;
    public static int ShapeAppearance_index1 = 1;
    public static int ShapeAppearance_index2 = 2;
    public static int ShapeAppearance_index3 = 3;
    public static int ShapeAppearance_index4 = 4;
    public static int ShapeAppearance_index5 = 5;
    public static int ShapeAppearance_index6 = 6;
    public static int ShapeAppearance_index7 = 7;
    public static int ShapeAppearance_index8 = 8;
    public static int ShapeAppearance_index9 = 9;
    /**
     * Eleven entries. The fields name 0 to 6, 9 and 10. Positions 7 and 8 hold 2130969714 and
     * 2130969722.
     */
    public static int[] ShapeableImageView = {2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931,
            2130968932, 2130969714, 2130969722, 2130969798, 2130969799};
    public static int ShapeableImageView_index0;
    public static int ShapeableImageView_index1 = 1;
    public static int ShapeableImageView_index2 = 2;
    public static int ShapeableImageView_index3 = 3;
    public static int ShapeableImageView_index4 = 4;
    public static int ShapeableImageView_index5 = 5;
    public static int ShapeableImageView_index6 = 6;
    /**
     * Reads 2130969798. It follows index6 directly, since positions 7 and 8 have no field.
     */
    public static int ShapeableImageView_index9 = 9;
    public static int ShapeableImageView_index10 = 10;
    /**
     * Eight entries. The fields name only positions 2 to 6. Position 6 here holds 2130969714, an
     * ID left unnamed in several other arrays. Positions 0, 1 and 7 have no field.
     */
    public static int[] SideSheetBehavior_Layout = {16843039, 16843040, 16843840, 2130968666, 2130968691, 2130968937,
            2130969714, 2130969722};
    public static int SideSheetBehavior_Layout_index2 = 2;
    public static int SideSheetBehavior_Layout_index3 = 3;
    public static int SideSheetBehavior_Layout_index4 = 4;
    public static int SideSheetBehavior_Layout_index5 = 5;
    /**
     * Reads 2130969714. Position 7, the last, holds 2130969722 and has no field.
     */
    public static int SideSheetBehavior_Layout_index6 = 6;
    /**
     * Thirty entries with no index fields. The last three, 2130969992 to 2130969994, end the list,
     * and 2130969994 is also position 2 of LinearProgressIndicator.
     */
    public static int[] Slider = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969202, 2130969203, 2130969296,
            2130969297, 2130969503, 2130969929, 2130969930, 2130969931, 2130969936, 2130969937, 2130969938, 2130969942,
            2130969943, 2130969944, 2130969945, 2130969946, 2130969950, 2130969951, 2130969952, 2130969985, 2130969986,
            2130969987, 2130969992, 2130969993, 2130969994};
    public static int[] Snackbar = {2130969751, 2130969752, 2130969753};
    /**
     * Ten entries, fully named. index8 and index9 read 2130969714 and 2130969722, the pair that
     * many other arrays here leave unnamed.
     */
    public static int[] SnackbarLayout = {16843039, 2130968613, 2130968638, 2130968663, 2130968666, 2130968667,
            2130969065, 2130969455, 2130969714, 2130969722};
    public static int SnackbarLayout_index0;
    public static int SnackbarLayout_index1 = 1;
    public static int SnackbarLayout_index2 = 2;
    public static int SnackbarLayout_index3 = 3;
    public static int SnackbarLayout_index4 = 4;
    public static int SnackbarLayout_index5 = 5;
    public static int SnackbarLayout_index6 = 6;
    public static int SnackbarLayout_index7 = 7;
    public static int SnackbarLayout_index8 = 8;
    public static int SnackbarLayout_index9 = 9;
    /**
     * Five entries with no index fields.
     */
    public static int[] Spinner = {16842930, 16843126, 16843131, 16843362, 2130969636};
    public static int[] State = {16842960, 2130968917};
    public static int[] StateListDrawable = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] StateListDrawableItem = {16843161};
    public static int[] StateSet = {2130969013};
    /**
     * Fourteen entries with no index fields.
     */
    public static int[] SwitchCompat = {16843044, 16843045, 16843074, 2130969736, 2130969766, 2130969819, 2130969820,
            2130969824, 2130969939, 2130969940, 2130969941, 2130969984, 2130969996, 2130969997};
    public static int[] SwitchMaterial = {2130970029};
    public static int[] TabItem = {16842754, 16842994, 16843087};
    /**
     * Twenty-seven entries with no index fields.
     */
    public static int[] TabLayout = {2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833,
            2130969834, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842,
            2130969843, 2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969850, 2130969851, 2130969853,
            2130969854, 2130969855};
    /**
     * Sixteen entries. The fields name 0 to 10, 12 and 14. Positions 11 (16844165), 13
     * (2130969179) and 15 (2130969917) have no field.
     */
    public static int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130969170, 2130969179, 2130969862, 2130969917};
    public static int TextAppearance_index0;
    public static int TextAppearance_index1 = 1;
    public static int TextAppearance_index2 = 2;
    public static int TextAppearance_index3 = 3;
    public static int TextAppearance_index4 = 4;
    public static int TextAppearance_index5 = 5;
    public static int TextAppearance_index6 = 6;
    public static int TextAppearance_index7 = 7;
    public static int TextAppearance_index8 = 8;
    public static int TextAppearance_index9 = 9;
    public static int TextAppearance_index10 = 10;
    /**
     * Reads 2130969170. It follows index10, because position 11 has no field.
     */
    public static int TextAppearance_index12 = 12;
    /**
     * Reads 2130969862. It is the highest named position, although the array runs to 15.
     */
    public static int TextAppearance_index14 = 14;
    public static int[] TextInputEditText = {2130969912};
    /**
     * Defaults to 0, the only valid position of its one-entry array.
     */
    public static int TextInputEditText_index0;
    /**
     * Seventy-four entries, positions 0 to 73. Position 62 holds 2130969714, position 63 holds
     * 2130969722, and position 73 holds the last entry, 2130969813.
     */
    public static int[] TextInputLayout = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
            2130968721, 2130968722, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968989,
            2130968990, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
            2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969095, 2130969096, 2130969100,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969215, 2130969216, 2130969217, 2130969218, 2130969609,
            2130969610, 2130969611, 2130969612, 2130969613, 2130969624, 2130969625, 2130969626, 2130969650, 2130969651,
            2130969652, 2130969714, 2130969722, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782,
            2130969783, 2130969811, 2130969812, 2130969813};
    /**
     * Defaults to 0 and reads 16842766. The fields run unbroken through index61, then resume at
     * index64.
     */
    public static int TextInputLayout_index0;
    public static int TextInputLayout_index1 = 1;
    public static int TextInputLayout_index2 = 2;
    public static int TextInputLayout_index3 = 3;
    public static int TextInputLayout_index4 = 4;
    public static int TextInputLayout_index5 = 5;
    public static int TextInputLayout_index6 = 6;
    public static int TextInputLayout_index7 = 7;
    public static int TextInputLayout_index8 = 8;
    public static int TextInputLayout_index9 = 9;
    public static int TextInputLayout_index10 = 10;
    public static int TextInputLayout_index11 = 11;
    public static int TextInputLayout_index12 = 12;
    public static int TextInputLayout_index13 = 13;
    public static int TextInputLayout_index14 = 14;
    public static int TextInputLayout_index15 = 15;
    public static int TextInputLayout_index16 = 16;
    public static int TextInputLayout_index17 = 17;
    public static int TextInputLayout_index18 = 18;
    public static int TextInputLayout_index19 = 19;
    public static int TextInputLayout_index20 = 20;
    public static int TextInputLayout_index21 = 21;
    public static int TextInputLayout_index22 = 22;
    public static int TextInputLayout_index23 = 23;
    public static int TextInputLayout_index24 = 24;
    public static int TextInputLayout_index25 = 25;
    public static int TextInputLayout_index26 = 26;
    public static int TextInputLayout_index27 = 27;
    public static int TextInputLayout_index28 = 28;
    public static int TextInputLayout_index29 = 29;
    public static int TextInputLayout_index30 = 30;
    public static int TextInputLayout_index31 = 31;
    public static int TextInputLayout_index32 = 32;
    public static int TextInputLayout_index33 = 33;
    public static int TextInputLayout_index34 = 34;
    public static int TextInputLayout_index35 = 35;
    public static int TextInputLayout_index36 = 36;
    public static int TextInputLayout_index37 = 37;
    public static int TextInputLayout_index38 = 38;
    public static int TextInputLayout_index39 = 39;
    public static int TextInputLayout_index40 = 40;
    public static int TextInputLayout_index41 = 41;
    public static int TextInputLayout_index42 = 42;
    public static int TextInputLayout_index43 = 43;
    public static int TextInputLayout_index44 = 44;
    public static int TextInputLayout_index45 = 45;
    public static int TextInputLayout_index46 = 46;
    public static int TextInputLayout_index47 = 47;
    public static int TextInputLayout_index48 = 48;
    public static int TextInputLayout_index49 = 49;
    public static int TextInputLayout_index50 = 50;
    public static int TextInputLayout_index51 = 51;
    public static int TextInputLayout_index52 = 52;
    public static int TextInputLayout_index53 = 53;
    public static int TextInputLayout_index54 = 54;
    public static int TextInputLayout_index55 = 55;
    public static int TextInputLayout_index56 = 56;
    public static int TextInputLayout_index57 = 57;
    public static int TextInputLayout_index58 = 58;
    public static int TextInputLayout_index59 = 59;
    public static int TextInputLayout_index60 = 60;
    public static int TextInputLayout_index61 = 61;
    /**
     * Reads 2130969777. Positions 62 and 63 have no field, so index61 + 1 does not reach this one.
     */
    public static int TextInputLayout_index64 = 64;
    public static int TextInputLayout_index65 = 65;
    public static int TextInputLayout_index66 = 66;
    public static int TextInputLayout_index67 = 67;
    public static int TextInputLayout_index68 = 68;
    public static int TextInputLayout_index69 = 69;
    public static int TextInputLayout_index70 = 70;
    public static int TextInputLayout_index71 = 71;
    public static int TextInputLayout_index72 = 72;
    /**
     * Highest index, matching the length of 74. It reads 2130969813.
     */
    public static int TextInputLayout_index73 = 73;
    /**
     * Three entries, all named below. 16842804 at position 0 is the same first entry as in
     * AppCompatTextHelper and MaterialTextView.
     */
    public static int[] ThemeEnforcement = {16842804, 2130969081, 2130969082};
    public static int ThemeEnforcement_index0;
    public static int ThemeEnforcement_index1 = 1;
    public static int ThemeEnforcement_index2 = 2;
    /**
     * Thirty entries with no index fields. It shares 2130968920 to 2130968925 with ActionBar, at
     * positions 5 to 10 here and 3 to 8 there.
     */
    public static int[] Toolbar = {16842927, 16843072, 2130968730, 2130968822, 2130968823, 2130968920, 2130968921,
            2130968922, 2130968923, 2130968924, 2130968925, 2130969399, 2130969401, 2130969456, 2130969494, 2130969572,
            2130969573, 2130969636, 2130969806, 2130969808, 2130969809, 2130969956, 2130969960, 2130969961, 2130969962,
            2130969963, 2130969964, 2130969965, 2130969967, 2130969968};
    /**
     * Nine entries with no index fields.
     */
    public static int[] Tooltip = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968666,
            2130969732};
    /**
     * Twelve entries. Its last entry, 2130969998, also appears in KeyAttribute and Constraint.
     */
    public static int[] Transform = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969998};
    /**
     * Eleven entries with no index fields.
     */
    public static int[] Transition = {16842960, 2130968655, 2130968913, 2130968914, 2130969059, 2130969305, 2130969548,
            2130969614, 2130969774, 2130969999, 2130970001};
    public static int[] Variant = {2130968917, 2130969675, 2130969676, 2130969677, 2130969678};
    public static int[] View = {16842752, 16842970, 2130969599, 2130969602, 2130969927};
    /**
     * Holds 16842964, 2130968666 and 2130968667. The last two sit at positions 1 and 2 here and in
     * FloatingActionButton, but at 6 and 7 in MaterialButton.
     */
    public static int[] ViewBackgroundHelper = {16842964, 2130968666, 2130968667};
    public static int[] ViewPager2 = {16842948};
    /**
     * Three entries with no index fields. 16842960 at position 0 also leads State and is position
     * 1 of Fragment.
     */
    public static int[] ViewStubCompat = {16842960, 16842994, 16842995};
}
