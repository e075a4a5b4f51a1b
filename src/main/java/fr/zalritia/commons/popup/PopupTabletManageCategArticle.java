/*
 * Extends the category-edit popup with tablet controls: an icon picker, an image taken by camera
 * or picked from the gallery, a background colour and a black-or-white text colour. It overrides
 * the parent's initContent, initDisplayedDatas, initListeners and saveDatas hooks. The later hooks
 * use views bound in initContent, so that hook must run first. Edits stay in the fields iconResID,
 * colorSelected and pathImage and reach categArticle only in saveDatas. Two mapping variables
 * decide which sections are built: the navigation mode picks the icon section, the image section
 * or neither, and the colour flag gates the colour picker.
 */
package fr.zalritia.commons.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.ColorSelector;
import fr.zalritia.commons.graphics.componants.IconeSelector;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.model.LMBMetaModelPhoto;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PopupTabletManageCategArticle extends PopupManageCategArticle {
	/**
	 * Request code sent with the camera intent and matched in the activity-result callback; the
	 * gallery pick uses its own literal code.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	protected LinearLayout layoutIcone;
	private LinearLayout layoutCouleurCateg;
	private ImageView imgCategorie;
	protected LinearLayout layoutImage;
	protected ToggleLabelCompoundView toggleBlanc;
	protected ToggleLabelCompoundView toggleNoir;
	protected ImageView supprimerIcone;
	protected ImageView supprimerImage;
	protected TypefaceTextView txtTxtColorGestionFamille;
	private TypefaceTextView txtCouleurGestionFamille;

	/**
	 * Null after the colour cross is pressed; saveDatas writes it only when the parent spinner is
	 * on position 0.
	 */
	private Integer colorSelected;
	/**
	 * -1 means no icon; the icon cross resets it to -1.
	 */
	private int iconResID = -1;
	/**
	 * File path of a new image to attach on save; null when no new image was chosen or the gallery
	 * copy failed.
	 */
	private String pathImage;
	/**
	 * Holds pathImage from before a camera capture so a cancelled or unstartable capture can put
	 * it back.
	 */
	private String pathImageBeforeCapture;
	/**
	 * Non-null once a result listener has been registered, which refreshImageSelector uses to
	 * register only one.
	 */
	private ActivityListener imageResultListener;

	public PopupTabletManageCategArticle() {
		super();
	}

	public PopupTabletManageCategArticle(LMBCategArticle categArticle) {
		super(categArticle);
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.popup_gestion_famille;
	}

	@Override
	protected void initContent() {
		super.initContent();
		// Copied into a field so icon edits stay local until saveDatas; initIconeSelector starts
		// from this value.
		iconResID = categArticle.getIconResID();
		layoutCouleurCateg = mainLayout.findViewById(R.id.layout_couleur_gestion_famille);
		layoutIcone = mainLayout.findViewById(R.id.layout_icone_gestion_famille);
		layoutImage = mainLayout.findViewById(R.id.layout_image_gestion_famille);
		imgCategorie = mainLayout.findViewById(R.id.image_categorie);
		toggleBlanc = mainLayout.findViewById(R.id.toggle_blanc_gestion_famille);
		toggleNoir = mainLayout.findViewById(R.id.toggle_noir_gestion_famille);
		supprimerIcone = mainLayout.findViewById(R.id.supprimer_icone);
		supprimerImage = mainLayout.findViewById(R.id.supprimer_image);
		txtTxtColorGestionFamille = mainLayout.findViewById(R.id.txt_txt_color_gestion_famille);
		txtCouleurGestionFamille = mainLayout.findViewById(R.id.txt_couleur_gestion_famille);
	}

	@Override
	protected void initDisplayedDatas() {
		super.initDisplayedDatas();
		initDisplayedIconeOrImage();
		initDisplayedColor();
		initToggleTextColor();
	}

	protected void initDisplayedIconeOrImage(){

		// The mode string decides which of the icon or image sections stays visible; any other
		// value hides both.
		final String mode = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION);
		switch (mode) {
			case "active_icones":
				ViewUtils.setViewsVisibility(View.GONE, mainLayout.findViewById(R.id.txt_image_gestion_famille), layoutImage, supprimerImage);
				initIconeSelector();
				break;
			case "active_images":
				ViewUtils.setViewsVisibility(View.GONE, mainLayout.findViewById(R.id.txt_icone_gestion_famille), layoutIcone, supprimerIcone);
				refreshImageSelector();
				break;
			default:
				ViewUtils.setViewsVisibility(View.GONE, mainLayout.findViewById(R.id.txt_icone_gestion_famille), layoutIcone, supprimerIcone);
				ViewUtils.setViewsVisibility(View.GONE, mainLayout.findViewById(R.id.txt_image_gestion_famille), layoutImage, supprimerImage);
				break;
		}
	}

	private void initDisplayedColor(){
		// Only with colours active is the picker built; showColor then shows it only for
		// categories without a parent.
		if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_COULEURS)){
			initColorSelector();
			showColor(!categArticle.hasParent());
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_COULEURS)){
			// Only wired when colours are active, so changing the parent shows or hides the colour
			// and text-colour controls.
			spinnerCategParent.setOnItemSelectedListener(onItemSelectedSpinnerCategParent);
		}
		supprimerIcone.setOnClickListener(onClickCrossIcon);
		supprimerImage.setOnClickListener(onClickCrossImage);
	}

	@Override
	protected void saveDatas() {
		super.saveDatas();
		// Written on every save, -1 included, so an icon cleared with the cross is stored as
		// cleared.
		categArticle.setIconResID(iconResID);

		// The colour is kept only when the spinner is on position 0 and a colour is set; any other
		// position, or a colour cleared to null, erases it. Example: position 2 with a red
		// colorSelected still calls effaceColor.
		if(spinnerCategParent.getSelectedItemPosition() == 0 && colorSelected != null){
			categArticle.setColor(colorSelected);
		}else{
			categArticle.effaceColor();
		}

		// White is stored whenever black is not toggled, including when neither toggle is on.
		if (toggleNoir.isToggled()){
			categArticle.setCouleurTextResID(android.R.color.black);
		}else{
			categArticle.setCouleurTextResID(android.R.color.white);
		}

		// With pathImage null, no photo is added here.
		if (pathImage != null) {
			categArticle.addPhoto(pathImage);
		}
	}

    /**
     * A selected item that is an LMBCategArticle is a parent, so the colour and text-colour
     * controls are hidden; any other item shows them.
     */
    protected void onCategParentSelected(){
		if (spinnerCategParent.getSelectedItem() instanceof LMBCategArticle){
			txtCouleurGestionFamille.setVisibility(View.GONE);
			txtTxtColorGestionFamille.setVisibility(View.GONE);
			toggleBlanc.setVisibility(View.GONE);
			toggleNoir.setVisibility(View.GONE);
			layoutCouleurCateg.setVisibility(View.GONE);
		}else{
			txtCouleurGestionFamille.setVisibility(View.VISIBLE);
			txtTxtColorGestionFamille.setVisibility(View.VISIBLE);
			toggleBlanc.setVisibility(View.VISIBLE);
			toggleNoir.setVisibility(View.VISIBLE);
			layoutCouleurCateg.setVisibility(View.VISIBLE);
		}
	}

	private final AdapterView.OnItemSelectedListener onItemSelectedSpinnerCategParent = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int position, long params) {
			onCategParentSelected();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private void initColorSelector() {
		int color;
		// Without an article both the picker and colorSelected start at -1; with one,
		// colorSelected starts at the current colour, so saving without touching the picker keeps
		// it.
		colorSelected = color = categArticle != null?categArticle.getColor(): -1;
		refreshColorSelector(color);
	}

	private void refreshColorSelector(int couleur) {
		// Cleared first so each refresh leaves exactly one selector in the layout.
		layoutCouleurCateg.removeAllViews();
		final ColorSelector colorSelector;
		(colorSelector = new ColorSelector(couleur)).setOnSelectorSelectedListener(couleur1 -> {
			colorSelector.setBackgroundColor(couleur1);
			if (categArticle != null) {
				colorSelected = couleur1;
			}
		});
		layoutCouleurCateg.addView(colorSelector.init(context));
	}

	private void initIconeSelector() {
		layoutIcone.removeAllViews();
		// Starts on the current iconResID among all category icons; a pick updates both the field
		// and the selector's resource.
		final IconeSelector iconSelector = new IconeSelector(iconResID, LMBCategArticle.LMBCategIcon.getIconsResID());
		iconSelector.setOnIconeSelectedListener(resID -> {
			iconResID = resID;
			iconSelector.setRessourceId(resID);
		});
		layoutIcone.addView(iconSelector.init(context));
	}

	/**
	 * The result listener is added once per popup and removed when the popup closes; later calls,
	 * such as after an image removal, keep the one already added.
	 */
	private void refreshImageSelector() {
		// Registration also needs an RCFragmentActivity context; otherwise no image results
		// arrive, though the touch handler below is still set.
		if (context instanceof RCFragmentActivity && imageResultListener == null) {
			ActivityListener activityListener = new ActivityListener();
			imageResultListener = activityListener;
			activityListener.setOnActivityResultListener((requestCode, resultCode, data) -> {
				// 38571: request code of the gallery pick
				if (requestCode == 38571 && resultCode == Activity.RESULT_OK) {
					if (data != null) {
						mainLayout.findViewById(R.id.txt_layout_image_defaut).setVisibility(View.GONE);
						Uri uri = data.getData();
						loadImageFromGallery(uri);
					}
				} else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
					// The camera wrote to the path generated in takePicture, so the image is shown
					// from pathImage's URI.
					Uri uri = LMBMetaModelPhoto.getPhotoFileUri(pathImage);
					mainLayout.findViewById(R.id.txt_layout_image_defaut).setVisibility(View.GONE);
					LMBImageLoader.getInstance().displayImage("file://" + uri.getPath(), imgCategorie);
				} else if (requestCode == REQUEST_IMAGE_CAPTURE) {
					pathImage = pathImageBeforeCapture;
				}
				// Returns false for every result, including those with other request codes.
				return false;
			});
			((RCFragmentActivity) context).addActivityListener(activityListener);
			mainLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					((RCFragmentActivity) context).removeActivityListener(activityListener);
				}
			});
		}
		// A new touch handler is set on each call, replacing the previous one.
		layoutImage.setOnTouchListener(new OnImageToModify());
		// An existing reference image is shown from the article's full-size path and hides the
		// default placeholder text.
		if (!categArticle.getRefImage().isEmpty()) {
			mainLayout.findViewById(R.id.txt_layout_image_defaut).setVisibility(View.GONE);
			LMBImageLoader.getInstance().displayImage("file://" + categArticle.getFullSizeImgPath(), imgCategorie);
		}
	}

	private class OnImageToModify implements View.OnTouchListener {

		public OnImageToModify() {
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Down and move events are consumed without action, so the menu opens once per tap, on
			// release.
			if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			TrackingPopupLine takePicture = new TrackingPopupLine(CommonsCore.getResourceString(context, R.string.take_picture), ResourcesCompat.getDrawable(context.getResources(), R.drawable.icone_take_photo_white, null), () -> takePicture());
			TrackingPopupLine addFromGallery = new TrackingPopupLine(CommonsCore.getResourceString(context, R.string.add_from_gallery), ResourcesCompat.getDrawable(context.getResources(), R.drawable.add_from_gallery, null), () -> {

				Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				context.startActivityForResult(pickPhoto, 38571);
			});

			ArrayList<TrackingPopupLine> list = new ArrayList<>();
			list.add(takePicture);
			list.add(addFromGallery);
			TrackingPopup trackingPopup = new TrackingPopup(list);
			// The menu opens near the touch point with x scaled by 0.8; a raw x of 1000 puts it at
			// 800.
			trackingPopup.alertDialogAt(context, (int) (motionEvent.getRawX() * 0.8f), (int) motionEvent.getRawY());

			return true;
		}
	}

	private void takePicture() {
		// On an emulator only a toast is shown; no permission is requested and no capture is
		// started.
		if (AndroidUtils.isEmulator()) {
			Toast.makeText(context, R.string.impossible_camera_emulator, Toast.LENGTH_SHORT).show();
		} else {

			AndroidUtils.requestPermissions(context, new ActivityRequestPermissions.OnPermissionsResult() {
				@Override
				public void onPermissionsGranted() {
					Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The old path is saved before a fresh one is generated from the article key,
					// so the result callback can restore it.
					pathImageBeforeCapture = pathImage;
					pathImage = LMBCategArticle.generatePath(context, GetterUtil.getInt(categArticle.getKeyValue()));

					// EXTRA_OUTPUT makes the camera app write the full image to this URI.
					takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, LMBMetaModelPhoto.getPhotoFileUri(pathImage));
					// The capture is started only if an app can handle the intent; otherwise
					// pathImage gets back its value from before the capture.
					if (takePhotoIntent.resolveActivity(context.getPackageManager()) != null) {
						context.startActivityForResult(takePhotoIntent, REQUEST_IMAGE_CAPTURE);
					} else {
						pathImage = pathImageBeforeCapture;
					}
				}

				// A refusal changes nothing, because the path swap happens only after permissions
				// are granted.
				@Override
				public void onPermissionsRefused() {

				}
			}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

		}

	}

	/**
	 * Resolves the picked content URI to a file path through the DATA column, decodes that file
	 * and rewrites it as a PNG at a newly generated path for this article.
	 */
	private void loadImageFromGallery(Uri uri) {
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty cursor or a missing column gives null, and the method returns with
			// pathImage unchanged.
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null) {
				return;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

			pathImage = LMBCategArticle.generatePath(context, GetterUtil.getInt(categArticle.getKeyValue()));
			File file = new File(pathImage);

			// Any earlier file at the generated path is deleted so the new PNG replaces it.
			if (file.exists()) {
				file.delete();
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A false return from compress becomes an IOException, so both kinds of failure
				// reach the same catch.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure pathImage is cleared, so saveDatas adds no photo, and an error popup
				// is shown.
				pathImage = null;
				MessagePopupNice.show(context, CommonsCore.getResourceString(context, R.string.error_occur), CommonsCore.getResourceString(context, R.string.header_popup_erreur));
			}

			// The image is displayed only after a successful write.
			if (pathImage != null) {
				LMBImageLoader.getInstance().displayImage("file://" + pathImage, imgCategorie);
			}
		}
	}

	private final View.OnClickListener onClickCrossImage = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clears both the pending image and the article's stored reference. Because the
			// reference is then empty, refreshImageSelector leaves the placeholder text visible.
			pathImage = null;
			categArticle.setRefImage("");
			mainLayout.findViewById(R.id.image_categorie).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.txt_layout_image_defaut).setVisibility(View.VISIBLE);

			refreshImageSelector();

			mainLayout.findViewById(R.id.image_categorie).setVisibility(View.VISIBLE);
		}
	};

	private final View.OnClickListener onClickCrossIcon = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Back to no icon; initIconeSelector then clears the layout and builds a fresh
			// selector starting from -1.
			iconResID = -1;
			IconeSelector iconSelector;
			layoutIcone.removeAllViewsInLayout();
			layoutIcone.addView((iconSelector = new IconeSelector(iconResID, LMBCategArticle.LMBCategIcon.getIconsResID())).init(context));
			initIconeSelector();
		}
	};

	private final View.OnClickListener onClickCrossCouleur = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A null colour makes saveDatas erase the article colour; the picker is rebuilt
			// starting from -1.
			colorSelected = null;
			refreshColorSelector(-1);
		}
	};

	/**
	 * Turning white on turns black off, so at most one text colour is on; turning white off leaves
	 * black unchanged.
	 */
	private final ToggleButtonAnimation.OnButtonToggledListener onToggleBlancListener = new ToggleButtonAnimation.OnButtonToggledListener() {
		@Override
		public void OnButtonToggled(ToggleButtonAnimation view, boolean isOn) {
			if (isOn){
				if(toggleNoir.isToggled()){
					toggleNoir.setToggled(false);
				}
			}
		}
	};

	/**
	 * Turning black on turns white off; turning it off leaves white unchanged.
	 */
	private final ToggleButtonAnimation.OnButtonToggledListener onToggleNoirListener = new ToggleButtonAnimation.OnButtonToggledListener() {
		@Override
		public void OnButtonToggled(ToggleButtonAnimation view, boolean isOn) {
			if (isOn){
				if(toggleBlanc.isToggled()){
					toggleBlanc.setToggled(false);
				}
			}
		}
	};

	protected void initToggleTextColor(){
		// Each toggle is on only when the text colour is exactly that colour; any other colour
		// leaves both off, which saveDatas stores as white.
		toggleNoir.setToggled(categArticle.getTextColor() == Color.BLACK);
		toggleNoir.setOnToggledListener(onToggleNoirListener);
		toggleBlanc.setOnToggledListener(onToggleBlancListener);
		toggleBlanc.setToggled(categArticle.getTextColor() == Color.WHITE);
	}

	private void showColor(boolean display){
		if(display){
			txtCouleurGestionFamille.setVisibility(View.VISIBLE);
			layoutCouleurCateg.setVisibility(View.VISIBLE);
		}else{
			txtCouleurGestionFamille.setVisibility(View.GONE);
			layoutCouleurCateg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setAppiumIds() {
		super.setAppiumIds();

		// Adds test-automation ids for the tablet-only controls on top of the parent's.
		Appium.setId(layoutCouleurCateg, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_LAYOUT_COULEUR_CATEG);
		Appium.setId(layoutIcone, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_SPINNER_ICONE);
		Appium.setId(toggleBlanc, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_TOGGLE_BLANC);
		Appium.setId(toggleNoir, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_TOGGLE_NOIR);
	}
}
