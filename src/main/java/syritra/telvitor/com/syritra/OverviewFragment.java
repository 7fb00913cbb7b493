/*
 * Builds the group overview: reloadItems turns the group's persons and the BalanceCache balances
 * into one row per person, plus rows for balances that match no listed person, while getExtraRows
 * supplies a settle-up header and an invite/share footer. The fragment registers with the balance
 * cache and the GroupInfo notification hub in onCreate and unregisters in onDestroy. A balance
 * change marks needsReload and reloads at once only when the fragment is resumed. A GroupInfo
 * notification runs updateWallpaper, which asks WallpaperService for an image, while setWallpaper
 * attaches or removes a WallpaperDecoration that draws a cropped bitmap above the first row. Menu
 * actions launch the gallery, camera, currency picker and rename or leave dialogs, and
 * onActivityResult routes the replies by request code.
 */
package syritra.telvitor.com.syritra;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.groupedlist.ButtonItem;
import app.groupedlist.GroupedListFragment;
import app.groupedlist.GroupedListSection;
import app.groupedlist.SectionFactory;
import app.groupedlist.TitleDetailRow;
import app.groupedlist.ui.util.ComponentUtils;

import com.telvitor.groupmodel.ChangeNotification;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ResultListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Group overview screen: one balance row per member, a settle-up header, an invite/share footer
 * and an optional wallpaper drawn above the list. The list reloads on BalanceCache changes, and
 * the wallpaper reloads on GroupInfo sync notifications.
 */
public class OverviewFragment extends GroupedListFragment implements BalanceCache.ChangeListener, TabbedFragment.TabVisibilityListener, ResultListener {

    /** Width / height ratio */
    private static final float IMAGE_RATIO_MIN = 1.8f;
    /** Width / height ratio */
    private static final float IMAGE_RATIO_MAX = 2.5f;
    /** Ratio relative to screen height */
    private static final float IMAGE_MAX_HEIGHT_RATIO = 0.28f;

    private static final String DEBUG_TAG = "OverviewFragment";

    /**
     * Fixed at construction to whatever group GroupsCenter reports as current; nothing in this
     * class reassigns it, and every lookup and listener registration below uses it.
     */
    Group group;

    /**
     * Starts true so the first onResume builds the rows; onChanged sets it again and reloadItems
     * clears it.
     */
    private boolean needsReload = true;
    /**
     * Created in getExtraRows; reloadItems disables it when the group has no persons and enables
     * it otherwise.
     */
    private ButtonItem headerRow;
    ButtonItem footerRow;
    /**
     * Section produced by buildSections; reloadItems replaces all of its rows on each call.
     */
    private GroupedListSection adapter;

    /** Id of the currently loaded wallpaper */
    private String wallpaperUrl = null;
    /**
     * Null until a wallpaper bitmap is attached; setWallpaper adds it to the list on first use and
     * detaches it again on removal.
     */
    private WallpaperDecoration wallpaperDecoration;
    /**
     * The menu items stay null until onCreateOptionsMenu runs, which is why updateMenuItems checks
     * each one.
     */
    private MenuItem addWallpaperItem;
    private MenuItem changeWallpaperItem;
    private MenuItem leaveGroupItem;
    /**
     * Target file handed to the camera by createCameraIntent; onActivityResult with request code 3
     * turns it into a URI and then clears it.
     */
    private File cameraFile;

    public OverviewFragment() {
        // Captures the current group once, when the fragment is constructed.
        group = GroupsCenter.getInstance().getCurrentGroup();
    }

    private GroupBalance getBalances() {
        return BalanceCache.getInstance(group).getBalance();
    }

    private boolean hasWallpaper() {
        // A wallpaper counts as shown only when an id is recorded, the decoration exists and it
        // holds a bitmap; setWallpaper can record an id while having no decoration.
        return wallpaperUrl != null && wallpaperDecoration != null
                && wallpaperDecoration.getWallpaper() != null;
    }

    /**
     * Returns null when the temporary file cannot be made or no app handles ACTION_IMAGE_CAPTURE,
     * and showWallpaperOptions then leaves out the camera option. Each call replaces cameraFile
     * with a new file, even when null is returned because no camera app resolves.
     */
    @Nullable
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            cameraFile = createImageFile();
        } catch (IOException e) {
            Analytics.logError(DEBUG_TAG, "Could make temporary file for camera intent", e);
            return null;
        }

        // FileProvider yields a content URI for the cache file so the camera app can write into
        // it; the authority must match a provider configured with a path covering the cache images
        // folder.
        Uri photoURI = FileProvider.getUriForFile(getActivity(),
                "syritra.telvitor.com.syritra.fileprovider", cameraFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Only return intent if camera is available
            return cameraIntent;
        }

        return null;
    }

    private void addWallpaper() {
        // Nothing is set yet, so the delete option is left out of the sheet.
        showWallpaperOptions(false);
    }

    private void changeCurrency() {
        // Passes the group's current default currency code, or null when GroupInfo is missing, to
        // CurrencyActivity; the choice comes back in onActivityResult under request code 1.
        String currencyCode = null;

        GroupInfo info = ModelUtilities.getGroupInfo(group);

        if (info != null) {
            currencyCode = info.getDefaultCurrencyCode();
        }

        Intent intent = CurrencyActivity.createIntent(getActivity(), currencyCode, group);
        startActivityForResult(intent, 1);
    }

    private void changeGroupName() {
        // Renaming is offered only once the group's GroupInfo exists.
        if (ModelUtilities.getGroupInfo(group) != null) {
            Dialogs.showRenameGroupDialog(getActivity(), group);
        }
    }

    private void changeWallpaper() {
        // A wallpaper is already set, so the sheet also offers deleting it.
        showWallpaperOptions(true);
    }

    public boolean needsStoragePermission() {
        // Logs whether READ_EXTERNAL_STORAGE is currently not granted; the method then answers
        // false in every case.
        Analytics.logStoragePermissionNeeded(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        return false;
    }

    final void requestStoragePermission() {
        // Asks for read and write storage access under request code 4; onRequestPermissionsResult
        // reacts only to that code and opens the gallery when the first permission is granted.
        requestPermissions(new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                4);
    }

    /**
     * Pops up a bottom sheet with the settlement payments and summary actions
     */
    final void showQuickActions() {
        BottomSheetBuilder sheet = new BottomSheetBuilder();
        sheet.addRow(new SuggestedPaymentsNavItem(this, getString(R.string.settlement_payments),
                R.drawable.ic_settlement_payments));
        sheet.addRow(new SummaryNavItem(this, getString(R.string.summary),
                R.drawable.ic_summary));
        sheet.show(getActivity());
    }

    /**
     * Shows the invite dialog if the group already has a code, otherwise asks
     * the user to share the group (which needs a network connection)
     */
    final void shareGroup() {
        Activity activity = getActivity();

        // A group that already has a code goes straight to the invite dialog; otherwise the user
        // must confirm, and the positive button hands off to ShareDialogClickListener.
        if (group.hasCode()) {
            InviteDialog dialog = new InviteDialog(activity, group);
            dialog.show();
        } else {
            // Without a network connection the confirmation is never shown and only the no-network
            // error appears.
            if (!ReachabilityChecker.isOnline()) {
                AppException.noNetworkConnection().show(activity);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.alert_share_group_title));
            builder.setMessage(getString(R.string.alert_share_group_text));
            builder.setPositiveButton(getString(R.string.alert_share_group_button),
                    new ShareDialogClickListener(this));
            builder.setNegativeButton(getString(R.string.button_cancel), null);
            builder.show();
        }
    }

    final void pickImageFromGallery() {
        // Opens any image picker through ACTION_GET_CONTENT with an image type; the chosen URI
        // comes back in onActivityResult under request code 2.
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    private void updateMenuItems() {
        // Keeps exactly one of the add and change wallpaper items visible, and labels the remove
        // action as leave for groups with a code and as delete otherwise; it runs from
        // onCreateOptionsMenu and after every setWallpaper.
        boolean hasWallpaper = hasWallpaper();

        if (changeWallpaperItem != null) {
            changeWallpaperItem.setVisible(hasWallpaper);
        }

        if (addWallpaperItem != null) {
            addWallpaperItem.setVisible(!hasWallpaper);
        }

        if (leaveGroupItem != null) {
            int labelId = (group.hasCode()) ?
                    R.string.button_leave_group_long : R.string.button_delete_group_long;
            leaveGroupItem.setTitle(labelId);
        }
    }

    private void reloadItems() {
        // Relies on headerRow and adapter having been assigned by getExtraRows and buildSections,
        // since both are used here without checks.
        List<Person> persons = ModelUtilities.getPersons(group);

        // With no persons, the settle-up header is disabled and a single placeholder row replaces
        // the whole list.
        if (persons == null || persons.size() == 0) {
            headerRow.setEnabled(false);

            // Show no persons placeholder
            NoPersonsPlaceholder placeholder = new NoPersonsPlaceholder(this);
            adapter.setRows(Collections.singletonList(placeholder));
        } else {
            headerRow.setEnabled(true);
            GroupBalance balances = getBalances();

            // '?' is the key passed to CurrencyCenter when the group has no GroupInfo.
            String currencyCode = "?";

            GroupInfo groupInfo = ModelUtilities.getGroupInfo(group);
            if (groupInfo != null) {
                 currencyCode = groupInfo.getDefaultCurrencyCode();
            }
            CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(currencyCode);

            List<TitleDetailRow> rows = new ArrayList<>();
            // Records every listed person so the second loop can find balances that belong to
            // nobody in the list.
            Set<String> knownPersonIds = new HashSet<>();
            for (Person person: persons) {
                knownPersonIds.add(person.getGlobalId());
                String title = person.getName();

                // Null or empty names fall back to the localized unnamed label.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.unnamed);
                }

                CurrencyAmountRow row = new PersonRow(
                        this, title, balances.getBalance(person), currency, false, person);
                row.setClickable(true);
                rows.add(row);
            }

            // Balance keys that match no listed person still get a plain row labelled as unknown,
            // so no amount drops out of view. For example, persons A and B with balances for A, B
            // and C give three rows, the last one unknown.
            for (Map.Entry<String, Double> balanceEntry: balances.getBalances().entrySet()) {
                String personKey = balanceEntry.getKey();
                if (knownPersonIds.contains(personKey)) {
                    continue;
                }

                rows.add(new CurrencyAmountRow(getString(R.string.unknown_person),
                        balanceEntry.getValue(), currency));
            }


            // Every row, including the unknown-person rows, is set expanded before being handed to
            // the adapter.
            for (TitleDetailRow row: rows) {
                row.setExpanded(true);
            }

            adapter.setRows(rows);
        }

        refresh();

        // Cleared only after the rows are set and refreshed, so a pending reload is never lost if
        // one of those steps fails.
        needsReload = false;
    }

    private void showWallpaperOptions(boolean currentlySet) {
        // The gallery option is always present, the camera option only when createCameraIntent
        // succeeds, and the delete option only when currentlySet is true.
        List<BottomSheetBuilder.BottomSheetRow> options = new ArrayList<>();
        options.add(new PickWallpaperAction(this,
                getString(R.string.wallpaper_dialog_choose), R.drawable.ic_gallery));
        Intent cameraIntent = createCameraIntent();

        if (cameraIntent != null) {
            options.add(new StartActivityAction(this,
                    getString(R.string.wallpaper_dialog_take), R.drawable.ic_camera, cameraIntent));
        }

        if (currentlySet) {
            options.add(new DeleteWallpaperAction(this,
                    getString(R.string.wallpaper_dialog_delete), R.drawable.ic_delete_circular));
        }

        // For example, adding a wallpaper on a device with no camera app leaves only the gallery
        // action, which runs at once without a sheet.
        if (options.size() == 1) {
            // Only one option -- expand it directly
            options.get(0).onSelected();
        } else {
            // Show options in bottom sheet
            BottomSheetBuilder sheet = new BottomSheetBuilder();

            for (BottomSheetBuilder.BottomSheetRow option : options) {
                sheet.addRow(option);
            }
            sheet.show(getActivity());
        }
    }

    private void updateWallpaper(boolean showAnimation) {
        // Compares the wallpaper id in GroupInfo with the one last applied and acts only on a
        // change; a missing GroupInfo counts as having no wallpaper.
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        String newWallpaperId = null;

        if (info != null) {
            newWallpaperId = info.getWallpaperId();
        }

        // True when the id is unchanged: both null, or equal strings.
        boolean unchanged = (wallpaperUrl != null && newWallpaperId != null &&
                wallpaperUrl.equals(newWallpaperId))
                || (newWallpaperId == null && wallpaperUrl == null);

        if (unchanged) {
            // No further steps needed
            Log.v(DEBUG_TAG, "No wallpaper update needed");
            return;
        }

        if (newWallpaperId == null){
            // The group has no wallpaper set
            setWallpaper(null, null);
        } else {
            // Target width for image
            int screenWidth = ScreenSizes.getScreenWidth(getActivity());
            int height = ScreenSizes.getWallpaperHeight(getActivity());
            // The duration is 750 when called from onViewCreated and 0 for updates driven by
            // GroupInfo notifications.
            int duration = showAnimation ? 750 : 0;

            // wallpaperUrl is left as it was here; it changes only inside setWallpaper, and the
            // callback carries the id that was requested.
            WallpaperService wallpaperService = new WallpaperService();
            wallpaperService.loadWallpaper(group, newWallpaperId, screenWidth, height,
                    duration, new WallpaperCallback(this, newWallpaperId));
        }
    }

    public static OverviewFragment newInstance() {
        // The argument bundle is empty; the group comes from the constructor instead.
        Bundle args = new Bundle();
        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates a (temporary) image file to be used with the
     * ACTION_IMAGE_CAPTURE intent. The file is deleted upon application exit.
     * @return An empty image file in the cache directory
     * @throws IOException If the file could not be created
     */
    private File createImageFile() throws IOException {
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale; createTempFile
        // adds its own unique part after the prefix, so two captures in the same second still get
        // distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        String folderName = "images";

        File storageDir = new File(getActivity().getCacheDir(), folderName);

        // Make directory if it does not exist
        if (!storageDir.exists() && !storageDir.mkdir()) {
            throw new IOException("Could not make images directory");
        }

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        image.deleteOnExit();

        return image;
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate, so the cache and hub no longer call into a
        // destroyed fragment.
        BalanceCache.getInstance(group).removeListener(this);
        group.getNotificationHub(GroupInfo.class).unregister(this);

        // Remove the wallpaper before exit to free some memory
        if (wallpaperDecoration != null) {
            wallpaperDecoration.setWallpaper(null);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt on resume only when nothing has been loaded yet or a balance change
        // arrived while the fragment was not resumed.
        if (needsReload) {
            reloadItems();
        }
    }

    @Override
    protected int getFirstIndent() {
        // The first indent drops to 0 while a wallpaper is shown; otherwise the base class value
        // applies.
        return hasWallpaper() ? 0 : super.getFirstIndent();
    }

    @Override
    protected List<ButtonItem> getExtraRows() {
        // Creates fresh header and footer actions on every call and stores them in headerRow and
        // footerRow, which reloadItems and the rest of the fragment then use.
        List<ButtonItem> extraRows = new ArrayList<>();
        headerRow = new SettleUpAction(this);
        extraRows.add(headerRow);

        footerRow = new InviteOrShareAction(this);
        extraRows.add(footerRow);

        return extraRows;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled menu id returns true; any other id returns false so the item can be handled
        // elsewhere.
        if (item.getItemId() == R.id.action_expenditure) {
            Analytics.logExpenditureOpened();
            Intent intent = new Intent(getActivity(), ExpenditureActivity.class);
            startActivity(intent);
            return true;
        }

        if (item.getItemId() == R.id.action_add_wallpaper) {
            Analytics.logAddWallpaper();
            addWallpaper();
            return true;
        }

        if (item.getItemId() == R.id.action_change_wallpaper) {
            Analytics.logChangeWallpaper();
            changeWallpaper();
            return true;
        }

        if (item.getItemId() == R.id.action_change_group_name) {
            Analytics.logChangeGroupName();
            changeGroupName();
            return true;
        }

        if (item.getItemId() == R.id.action_change_group_currency) {
            Analytics.logChangeCurrency();
            changeCurrency();
            return true;
        }

        if (item.getItemId() == R.id.action_delete_leave_group) {
            // The confirmation dialog receives RemoveGroupCallback, which is given this fragment
            // for the follow-up.
            Dialogs.confirmLeaveOrDeleteGroup(getActivity(), group, new RemoveGroupCallback(this));
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matched by the unregistration in onDestroy; GroupInfo notifications arrive in onResult
        // and balance changes arrive in onChanged.
        group.getNotificationHub(GroupInfo.class).register(this);
        BalanceCache.getInstance(group).addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        getRecyclerView();

        return view;
    }

    void showError(AppException error) {
        error.show(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.background, null));

        // Runs once the view exists, because setWallpaper gives up while getRecyclerView still
        // returns null.
        updateWallpaper(true);
    }

    @Override
    public void onTabShown() {}

    @Override
    public void onTabHidden() {}

    @Override
    protected void buildSections(SectionFactory factory) {
        // Keeps the built section in adapter so reloadItems can replace its rows.
        adapter = factory.build(new EmptyOverviewSection(this));
    }

    @Override
    public void onChanged(BalanceCache sender) {
        // The flag is set first so that, if the fragment is paused now, onResume still performs
        // the reload.
        needsReload = true;

        if (isResumed()) {
            reloadItems();
        }
    }

    void setWallpaper(String wallpaperId, Bitmap wallpaper) {
        RecyclerView list = getRecyclerView();

        if (list == null) {
            // List not yet attached
            return;
        }

        if (getActivity() == null) {
            // Fragment not attached to activity
            return;
        }

        // The id is recorded only after both checks pass, so an early return keeps the old id, and
        // a later updateWallpaper sees a change and tries again.
        wallpaperUrl = wallpaperId;

        // If either value is missing, the decoration is detached rather than kept attached with an
        // empty bitmap, so row 0 loses its top offset.
        if (wallpaper == null || wallpaperId == null) {
            // Remove the wallpaper (to free up some memory)
            if (wallpaperDecoration != null) {
                list.removeItemDecoration(wallpaperDecoration);
                wallpaperDecoration = null;
            }
        } else {
            if (wallpaperDecoration == null) {
                // Decoration is still null, so we need to attach it

                int height = ScreenSizes.getWallpaperHeight(getActivity());
                wallpaperDecoration = new WallpaperDecoration(getActivity(), height);

                // Added once and then reused; later calls only swap the bitmap inside it.
                list.addItemDecoration(wallpaperDecoration);
            }

            // Attach the image to the decoration
            wallpaperDecoration.setWallpaper(wallpaper);
        }

        // Refreshing the rows, invalidating the decorations and updating the menu together bring
        // the offsets, the drawing and the add/change items in line with the new state.
        refreshIfAttached();
        list.invalidateItemDecorations();
        updateMenuItems();
    }

    @Override
    public void onResult(ChangeNotification notification) {
        // Only GroupInfo changes can alter the wallpaper id, and those reload it without
        // animation.
        if (notification.getModelType() == GroupInfo.class) {
            updateWallpaper(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores any code other than the 4 used by requestStoragePermission.
        if (requestCode != 4) {
            return;
        }

        // Only the first result, the read permission, decides; an empty results array, as Android
        // passes when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        Analytics.logStoragePermissionResult(granted);

        if (granted) {
            pickImageFromGallery();
        } else {
            AppException error = AppException.withTitleAndMessage(
                    getString(R.string.wallpaper_no_access_title),
                    getString(R.string.wallpaper_no_access_text, getString(R.string.app_name)));

            Analytics.logError(DEBUG_TAG, "No access to photos", error);

            error.show(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_group_home, menu);


        // These items are captured so that updateMenuItems can toggle them whenever the wallpaper
        // changes later.
        addWallpaperItem = menu.findItem(R.id.action_add_wallpaper);
        changeWallpaperItem = menu.findItem(R.id.action_change_wallpaper);
        leaveGroupItem = menu.findItem(R.id.action_delete_leave_group);
        updateMenuItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the currency picker from changeCurrency, 2 the gallery from
        // pickImageFromGallery, and 3 a camera capture into cameraFile; any other code is ignored.
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            if (data == null || data.getData() == null) {
                // The gallery returned no image
                showError(AppException.fromContext(getActivity(), new IllegalArgumentException(
                        "Gallery request did not return any data")));
                return;
            }

            // Let's use the data as input to the wallpaper view
            Uri pictureURI = data.getData();
            // The picked image is handed to WallpaperActivity for this group.
            Intent wallpaperIntent = WallpaperActivity.createIntent(getActivity(), group, pictureURI);
            startActivity(wallpaperIntent);
        } else if (requestCode == 3) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            if (cameraFile == null) {
                // No temporary file found, something is wrong
                showError(AppException.fromContext(getActivity(), new IllegalStateException(
                        "No file found after camera request")));
                return;
            }

            Uri pictureURI = Uri.fromFile(cameraFile);
            // Cleared after use so that a later result cannot reuse the same file.
            cameraFile = null;

            Intent wallpaperIntent = WallpaperActivity.createIntent(getActivity(), group, pictureURI);
            startActivity(wallpaperIntent);
        } else if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                // No need to do anything
                return;
            }

            Analytics.logCurrencyChanged();

            GroupInfo info = ModelUtilities.getGroupInfo(group);
            // Without GroupInfo there is nowhere to store the new currency code.
            if (info == null) {
                return;
            }

            // Set the new currency code
            info.setDefaultCurrencyCode(CurrencyActivity.getSelectedCurrency(data));
            // Saved with a null callback, so nothing here reacts to the outcome of the save.
            group.saveObject(info, null);
        }
    }

    /**
     * Draws the wallpaper bitmap center-cropped into the band above the first visible row, with a
     * short dark gradient along its top edge and a taller one along its bottom edge.
     * getItemOffsets pushes adapter position 0 down by topOffset to make room for the band.
     */
    private static class WallpaperDecoration extends RecyclerView.ItemDecoration {

        /**
         * Full band height in pixels, as computed by ScreenSizes.getWallpaperHeight when the
         * decoration is created.
         */
        private final int topOffset;
        private final int topShadowHeight;
        private final Paint topShadowPaint;
        private final int bottomShadowHeight;
        private final Paint bottomShadowPaint;

        /**
         * Reused on every draw so no rectangles are allocated per frame; imageRect is the crop
         * source and boundsRect the destination.
         */
        private Rect boundsRect = new Rect();
        private Rect imageRect = new Rect();

        @Nullable
        private Bitmap wallpaper = null;

        WallpaperDecoration(Context context, int topOffset) {
            this.topOffset = topOffset;
            this.topShadowHeight = ComponentUtils.dpToPx(context, 5.0f);
            this.topShadowPaint = new Paint();

            // The top gradient runs from alpha 32 to 0 over 5dp and the bottom one from 0 to 70
            // over 16dp, both in black. The shaders start at y=0, which is why the draw helpers
            // translate the canvas to each rectangle's top.
            int darknessHigh = 32;
            int darknessLow = 0;
            Shader topShadow = new LinearGradient(0, 0, 0, topShadowHeight,
                    Color.argb(darknessHigh, 0, 0, 0), Color.argb(darknessLow, 0, 0, 0),
                    Shader.TileMode.MIRROR);

            topShadowPaint.setShader(topShadow);

            this.bottomShadowHeight = ComponentUtils.dpToPx(context, 16.0f);
            this.bottomShadowPaint = new Paint();
            Shader bottomShadow = new LinearGradient(0, 0, 0, bottomShadowHeight,
                    Color.argb(darknessLow, 0, 0, 0), Color.argb(70, 0, 0, 0),
                    Shader.TileMode.MIRROR);

            bottomShadowPaint.setShader(bottomShadow);
        }

        @Nullable
        Bitmap getWallpaper() {
            return wallpaper;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            if (wallpaper == null) {
                // We cannot draw anything
                return;
            }

            // Establish drawing bounds
            int offset = 0;
            // With no visible rows, the band keeps the full topOffset height.
            int height = topOffset + offset;

            // If there is data, then don't show the full wallpaper
            if (parent.getChildCount() != 0) {
                // The band ends where the first visible child begins, so it shrinks as the list
                // scrolls up and fitImage recrops the image for the new height.
                height = parent.getChildAt(0).getTop();
            }

            // Bounds of our imaginary rectangle (screen sized)
            boundsRect.set(parent.getLeft(), 0, parent.getRight(), height);

            // Crop the image appropriately
            fitImage(boundsRect, wallpaper);

            // Draw the image at the given bounds
            c.drawBitmap(wallpaper, imageRect, boundsRect, null);

            // Draw some nice gradients
            drawTopShadow(c, boundsRect);
            drawBottomShadow(c, boundsRect);
        }

        void setWallpaper(@Nullable Bitmap wallpaper) {
            this.wallpaper = wallpaper;
        }

        private void drawBottomShadow(Canvas c, Rect boundsRect) {
            int left = boundsRect.left;
            int right = boundsRect.right;
            int bottom = boundsRect.bottom;
            // Clamping to the band top keeps the bottom shadow inside bands shorter than its 16dp
            // height.
            int top = Math.max(boundsRect.top, bottom - bottomShadowHeight);

            c.save();
            c.translate(left, top);
            c.drawRect(0, 0, right, bottom - top, bottomShadowPaint);
            c.restore();
        }

        /**
         * Crops the given bitmap appropriately to fit the given bounds of the output rectangle.
         * Always performs a center crop.
         * @param outputBounds The bounds of the output rectangle
         * @param image The image to crop
         */
        private void fitImage(Rect outputBounds, Bitmap image) {
            int screenWidth = outputBounds.width();
            int screenHeight = outputBounds.height();
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            // Aspect ratios of the image and the output window
            float imageRatio = (float) imageWidth / imageHeight;
            float screenRatio = (float) screenWidth / screenHeight;
            // For example, a 4000x3000 image in a 1080x540 band has imageRatio 1.33, which is not
            // above screenRatio 2.0, so the full width is kept and availHeight is 4000/2 = 2000,
            // cropping rows 500 to 2500. A 3000x1000 image, with ratio 3, instead keeps its height
            // and takes columns 500 to 2500.
            boolean cropHorizontal = screenRatio < imageRatio;

            float availWidth;
            float availHeight;

            if (cropHorizontal) {
                availHeight = imageHeight;
                availWidth = imageHeight * screenRatio;
            } else {
                availWidth = imageWidth;
                availHeight = imageWidth / screenRatio;
            }

            // The leftover margin is split in half on each side to center the crop.
            float horizontalMargin = imageWidth - availWidth;
            float verticalMargin = imageHeight - availHeight;

            // How much to crop from the image's bounds
            int left = Math.round(horizontalMargin / 2f);
            int top = Math.round(verticalMargin / 2f);
            int right = Math.round(left + availWidth);
            int bottom = Math.round(top + availHeight);

            // Set image rectangle
            imageRect.set(left, top, right, bottom);
        }

        private void drawTopShadow(Canvas c, Rect bounds) {
            int left = bounds.left;
            int right = bounds.right;
            int top = bounds.top;
            // Clamped so the 5dp top shadow never extends past the bottom of the band.
            int bottom = Math.min(bounds.bottom, top + topShadowHeight);

            c.save();
            c.translate(left, top);
            c.drawRect(0, 0, right, bottom - top, topShadowPaint);
            c.restore();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Without a bitmap no space is reserved, even while the decoration is still attached.
            if (wallpaper == null) {
                // No wallpaper decoration
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }

            // Adapter position of the view for which we want offsets
            int position = parent.getChildAdapterPosition(view);

            // Only the item at adapter position 0 is offset; RecyclerView passes every other item
            // a zeroed rect, and it stays that way.
            if (position == 0) {
                outRect.top = topOffset;
            }
        }
    }

    /**
     * Utilities regarding the size of various elements
     */
    public static class ScreenSizes {

        /**
         * Returns the height of the wallpaper to be shown based on screen res and height
         * @param context A context for getting proper DPI
         * @return The wallpaper height in pixels; the aspect ratio is clamped to the
         *  specified interval
         */
        public static int getWallpaperHeight(Context context) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            float screenWidth = getScreenWidth(context);
            // The target height is 28% of the screen height, and the width/height ratio is clamped
            // to between 1.8 and 2.5. For example, on a 1080x1920 screen, 537.6 gives a ratio of
            // 2.01, which is inside the range, so 1080/2.01 rounds to 538. On a 1080x2400 screen,
            // 672 gives a ratio of 1.61, which is clamped to 1.8, so the height becomes 600.
            float optimalHeight = displayMetrics.heightPixels * IMAGE_MAX_HEIGHT_RATIO;
            float optimalRatio = screenWidth / optimalHeight;
            float chosenRatio = Math.max(IMAGE_RATIO_MIN, Math.min(optimalRatio, IMAGE_RATIO_MAX));

            return Math.round(screenWidth / chosenRatio);
        }

        public static int getScreenWidth(Context context) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The display width in pixels, which updateWallpaper also uses as the wallpaper's
            // target width.
            return displayMetrics.widthPixels;
        }
    }
}
