/*
 * Builds the overlay drawn above the photo browser: top, bottom and selection menu bars, a
 * floating edit button, the view-mode and gift buttons, side bars, a page indicator and a toolbar.
 * Each menu entry is wired to an action on the PhotoBrowser or the activity. The constructor
 * builds the menus once. setBrowser, setMode and refreshMode run updateMode, which shows or hides
 * each child based on the mode and the browser's view type, and onSizeChanged places the children
 * in pixels. Several entries refill their option lists from the current selection each time they
 * are tapped, by writing to Menu objects shared between menu sets. setScale sets a target opacity,
 * and update eases alpha toward it. setBrowser and setActivity must run before any action, because
 * nearly every action reads browser and activity without a null check.
 */
package photo.view.hd.gallery.preview.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.prisario.appwall.AppWallManager;
import com.prisario.photoeditor.model.EditorLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.media.util.InfoFormatter;
import photo.view.hd.gallery.media.util.PhotoSelector;
import photo.view.hd.gallery.media.util.ToolbarInfo;
import photo.view.hd.gallery.model.MediaSet;
import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.DisplayUtil;
import photo.view.hd.gallery.tool.MathUtils;
import photo.view.hd.gallery.tool.OperationMenuFactory;
import photo.view.hd.gallery.tool.PrefsUtil;
import photo.view.hd.gallery.view.RenderView;

/**
 * Layer drawn above the gallery with the menu bars, mode buttons and the page indicator.
 */
public final class PreviewMenuLayer extends Layer
{
  /**
   * Set by setBrowser. updateMode returns early while it is null, but the menu actions,
   * layoutIndicator and setScale read it directly.
   */
  private PhotoBrowser browser;

  /**
   * View-mode button. updateMode picks its size, icons and action from the browser view type on
   * every call.
   */
  private final ImageButton topBar = new ImageButton();
  /**
   * Gift button that runs appWallAction. Its x position depends on topBar's width, so it is placed
   * again after topBar is resized.
   */
  private final ImageButton bottomBar = new ImageButton();
  /**
   * leftBar and rightBar sit stacked at the right edge. updateMode hides them whenever bottomMenu
   * is hidden.
   */
  private final ImageButton leftBar = new ImageButton();
  private final ImageButton rightBar = new ImageButton();

  private BaseActivity activity;
  private ToolbarLayer toolbar;

  /**
   * Shown only in EDIT mode. Its menu array is swapped among the three sets below by
   * refreshTopMenu and updateFavoriteMenu.
   */
  private final MenuBar topMenu;
  /**
   * Default top set. The Alt set is used for external albums, and the Fav set swaps the favorite
   * entry for unfavorite.
   */
  private MenuBar.Menu [] topMenuItems = null;
  private MenuBar.Menu [] topMenuItemsAlt = null;
  private MenuBar.Menu [] topMenuItemsFav = null;
  private final MenuBar selectMenu;

  /**
   * Floating button with a single item. showEditMenu fills that item's options just before they
   * are shown.
   */
  private final FloatingMenu editMenu;
  private FloatingMenu.Item [] editMenuItems;

  private final MenuBar bottomMenu;
  private PageIndicator indicator;

  private final LayerHelper helper = new LayerHelper();
  /**
   * Target opacity in the range 0 to 1. setScale writes it, and update moves alpha toward it a
   * little each frame.
   */
  private float scale;
  /**
   * Reset to 0 by setScale(1). update treats 0 as idle.
   */
  private float idleTime;
  /**
   * Opacity actually applied in renderBlended, trailing scale.
   */
  private float alpha;
  /**
   * Captured in generate. Until then, setScale skips requesting a redraw.
   */
  private RenderView glView = null;

  /**
   * Cached copy of the browser's view type, written by updateMode only for albums, grid and stack,
   * and read by showEditMenu. In full view it keeps the last of those three.
   */
  private int viewType = 0;
  private boolean playing = false;


  private static final int NORMAL = 0;
  private static final int EDIT = 1;
  /**
   * NORMAL or EDIT. setMode runs updateMode only when this changes.
   */
  private int mode;

  private boolean selectMode;
  private boolean favoriteMode;
  private boolean favoriteSelected;
  /**
   * Tells showEditMenu to offer the album-level slide and group items instead of the per-view
   * items.
   */
  private boolean albumOptions;

  /**
   * The caption, positionTitle and title fields feed updateTitle, which compares title by
   * reference to choose what the indicator shows next.
   */
  private String caption;
  private String positionTitle;
  private String title;

  private final Runnable appWallAction = new Runnable(){
    public void run()
    {
      Log.e("rtp", "oooooooo");
      AppWallManager.getInstance().show(activity);
    }
  };
  
  private final Runnable cameraAction = new Runnable(){
    public void run()
    {
      activity.openCamera();
    }
  };

  private final Runnable playAction = new Runnable(){
    public void run()
    {
      // After play or pause the browser is set to the grid.
      browser.play();
      browser.setViewType(PhotoBrowser.TYPE_GRID);
    }
  };

  private final Runnable pauseAction = new Runnable(){
    public void run()
    {
      browser.pause();
      browser.setViewType(PhotoBrowser.TYPE_GRID);
    }
  };

  /**
   * Assigned to topBar in grid view, so the button switches the browser to the stack layout.
   * stackAction is the reverse, used in stack view.
   */
  private final Runnable gridAction = new Runnable(){
    public void run()
    {
      browser.switchLayout(PhotoBrowser.TYPE_GRID);
    }
  };

  private final Runnable stackAction = new Runnable(){
    public void run()
    {
      browser.switchLayout(PhotoBrowser.TYPE_STACK);
    }
  };

  private boolean active = false;

  /**
   * browser and activity are still null here. The Runnables below read those fields only when they
   * run, so they see the values set later by setBrowser and setActivity.
   */
  PreviewMenuLayer(Context context)
  {
    scale = 1f;
     
    if (toolbar == null)
    {
      toolbar = new ToolbarLayer(context);
      indicator = new PageIndicator(context);
    }
    
    // Sizes are in pixels converted from dp, so the layout follows screen density.
    topBar.setSize(DisplayUtil.dpToPx(32), DisplayUtil.dpToPx(32));
    bottomBar.setSize(DisplayUtil.dpToPx(32), DisplayUtil.dpToPx(32));
    bottomBar.setImages(R.drawable.giftwall, R.drawable.giftwall);
    bottomBar.setAction(appWallAction);

    leftBar.setSize(DisplayUtil.dpToPx(43), DisplayUtil.dpToPx(43));
    rightBar.setSize(DisplayUtil.dpToPx(43),DisplayUtil.dpToPx(43));
        	
    Resources res = context.getResources();

    OptionMenu.MenuItem [] deleteMenuItems = {
      new OptionMenu.MenuItem(context.getResources().
        getString(R.string.confirm_delete), res.getDrawable(R.drawable.icon_delete_selector),
        new Runnable() {
          public void run() {
            confirmDelete();
          }}),
      new OptionMenu.MenuItem(context.getResources().
        getString(R.string.cancel), res.getDrawable(R.drawable.icon_cancle_selector),
        new Runnable() {
          public void run() {
            // Do nothing.
          }}),
    };

    topMenu = new MenuBar(context);
    topMenu.setSelectionStyle(false);

    editMenu = new FloatingMenu(context);
    
    // The floating menu's only item. Its tap first fills the options through showEditMenu, then
    // clears albumOptions.
    editMenuItems = new FloatingMenu.Item[]
  	           	{
  	       		new FloatingMenu.Item.Builder( null )
  	     			.icon(R.drawable.editmenu)
  	     			.pressedIcon(R.drawable.editmenu)
  	     			.onSelect(new Runnable() {
                  public void run() {
                	  	showEditMenu();
                	  	// Cleared after showEditMenu has read it, so a later tap builds the
                	  	// per-view options unless enterEditMode sets the flag again.
                	  	albumOptions = false;
                	  }
                })
                .build(),
  	           	};
    editMenu.setItems(editMenuItems);  	 
  	
      
    // One Menu object is placed in the three top sets and in the bottom menu, so all of these show
    // the same entry.
    MenuBar.Menu shareMenuItem = new MenuBar.Menu.Builder( context.getResources().getString(R.string.share)).
    		icon(R.drawable.ic_share).pressedIcon(R.drawable.ic_share).
    		onSelect(new Runnable() {
        public void run() {
      	  	share();
      	  }
      }).
			build();
      
      // Shared by topMenuItems, topMenuItemsFav and index 0 of the bottom menu. The options that
      // deleteItems writes therefore appear wherever this entry is shown.
      MenuBar.Menu deleteMenuItem = new MenuBar.Menu.Builder( context.getResources().getString(R.string.delete)).
      		icon(R.drawable.ic_delete).pressedIcon(R.drawable.ic_delete).
      		onSelect(new Runnable() {
          public void run() {
        	  		deleteItems();
        	  }
        }).
  			build();
      
      // Last entry of all three top sets. showMoreMenu writes the options to topMenu's last menu,
      // which is this object whichever set is active.
      MenuBar.Menu moreMenuItem = new MenuBar.Menu.Builder( context.getResources().getString(R.string.more)).
      		icon(R.drawable.more).pressedIcon(R.drawable.more).
      		onSelect(new Runnable() {
          public void run() {
        	  	showMoreMenu();
        	  }
        }).
  			build();
      
  	 MenuBar.Menu favoriteMenuItem = new MenuBar.Menu.Builder( context.getResources().getString(R.string.favorite)).
     		icon(R.drawable.ic_favorite).pressedIcon(R.drawable.ic_favorite).
     		onSelect(new Runnable() {
         public void run() {
       	  		addToFavorite();
       	  }
       }).
 			build(); 
  	 
   MenuBar.Menu unfavoriteMenuItem = new MenuBar.Menu.Builder( context.getResources().getString(R.string.un_favorite)).
      		icon(R.drawable.ic_unfavorite).pressedIcon(R.drawable.ic_unfavorite).
      		onSelect(new Runnable() {
          public void run() {
        	  		removeFromFavorite();
        	  }
        }).
  			build(); 
   
   MenuBar.Menu detailsMenuItem = new MenuBar.Menu.Builder( context.getResources().getString(R.string.details)).
     		icon(R.drawable.ic_details).pressedIcon(R.drawable.ic_details).
     		onSelect(new Runnable() {
         public void run() {
       	  	showDetails();
       	  }
       }).
 			build(); 
   
   topMenuItems = new MenuBar.Menu[]
           	{
           		deleteMenuItem,shareMenuItem,favoriteMenuItem,detailsMenuItem,moreMenuItem
           	};
   topMenuItemsAlt = new MenuBar.Menu[]
           {	
         		shareMenuItem,moreMenuItem
           };
   topMenuItemsFav = new MenuBar.Menu[]
           {
        		deleteMenuItem,shareMenuItem,unfavoriteMenuItem,detailsMenuItem,moreMenuItem
           };

    topMenu.setMenus(topMenuItems);
    
    // Selection menu.
    selectMenu = new MenuBar(context);
    selectMenu.setSelectionStyle(true);
    // Slot 0 selects all and slot 2 deselects all. showSelectedCount replaces slot 1 with a count
    // title.
    MenuBar.Menu selectAll = new MenuBar.Menu.Builder( 
    	context.getResources().getString(R.string.select_all)).
    		onSelect(new Runnable() {
        public void run() {
      	  		browser.selectAll();
      	  }
      }).
			build();
    
    // Holds slot 1 until showSelectedCount supplies the count entry.
    MenuBar.Menu invertSelection = new MenuBar.Menu.Builder( "" ).
    		build();
    
    MenuBar.Menu unselectAll = new MenuBar.Menu.Builder(
        	context.getResources().getString(R.string.deselect_all)).
        		onSelect(new Runnable() {
            public void run() {
          	  		browser.deselectAll();
          	  }
          }).
    			build();
    MenuBar.Menu [] selectMenuItems = new MenuBar.Menu[] {
    	selectAll, invertSelection, unselectAll };
    selectMenu.setMenus(selectMenuItems);    

    new OperationMenuFactory(browser, activity);

    // Create the bottom menu.
    bottomMenu = new MenuBar(context);
    bottomMenu.setSelectionStyle(false);
    // This local array shadows the editMenuItems field, which keeps the floating menu's items.
    // Index 0 must stay the delete entry and the last index the more entry, because deleteItems
    // and startSlideshow write options at those positions.
    MenuBar.Menu [] editMenuItems = {
      deleteMenuItem,
      new MenuBar.Menu.Builder(
    		  context.getResources().getString(R.string.edit)).
				  icon(R.drawable.ic_edit).pressedIcon(R.drawable.ic_edit).
				  onSelect(
					new Runnable() {
			          public void run() {
			            openEditor();
			          }}).
				  build(),
        new MenuBar.Menu.Builder(
        		context.getResources().getString(R.string.collage)).
    				icon(R.drawable.ic_puzzle).pressedIcon(R.drawable.ic_puzzle).
    				onSelect(
    					new Runnable() {
    			          public void run() {
    			            createCollage();
    			          }}).
    				build(),
      shareMenuItem,
      new MenuBar.Menu.Builder( context.getResources().getString(R.string.more)).
      		icon(R.drawable.more).pressedIcon(R.drawable.more).
      		onSelect(new Runnable() {
          public void run() {
        	  	// The last bottom entry is labelled more, but it runs startSlideshow, which builds
        	  	// its option list.
        	  	startSlideshow();
        	  }
        }).
  			build(), 
    };
    bottomMenu.setMenus(editMenuItems);
  }
  
	@Override
	public void onSizeChanged() 
	{
		// All positions below are in pixels with y measured from the top, so height minus a bar
		// height places a bar along the bottom edge.
		float width = this.width;
		float height = this.height;
		// Closes all four menus before the layout changes.
		closeMenus();

		toolbar.setPosition( 0, height - DisplayUtil.dpToPx(48));
		toolbar.setSize( width, DisplayUtil.dpToPx(48));
		  
		selectMenu.setPosition(0, 0);
		selectMenu.setSize(width, DisplayUtil.dpToPx(MenuBar.HEIGHT));
		// topMenu and bottomMenu share the bottom row. updateMode never shows both, since topMenu
		// needs EDIT and bottomMenu needs the mode not to be EDIT.
		topMenu.setPosition(0, height - DisplayUtil.dpToPx(MenuBar.HEIGHT));
		topMenu.setSize(width, DisplayUtil.dpToPx(MenuBar.HEIGHT));
		editMenu.setSize(DisplayUtil.dpToPx(32), DisplayUtil.dpToPx(36));
		// Puts the edit button 36dp in from the right edge and 4dp down, which leaves a 4dp margin
		// beside its 32dp width.
		editMenu.setPosition(width - DisplayUtil.dpToPx(36), DisplayUtil.dpToPx(4));
		
		bottomMenu.setPosition(0, height - DisplayUtil.dpToPx(MenuBar.HEIGHT));
		bottomMenu.setSize(width, DisplayUtil.dpToPx(MenuBar.HEIGHT));

		indicator.setPosition( 0, DisplayUtil.dpToPx(2));
		// layoutIndicator reads browser.getViewType(), so setBrowser must have run before the
		// first size change.
		layoutIndicator();

		Log.d("sam", "sam=="+topBar.getWidth());
		// Puts bottomBar to the left of topBar with 62dp of spacing. For example, at 3 pixels per
		// dp on a 1080px width with both buttons 32dp wide: 1080 − 96 − 96 − 114 − 72 = 702.
		bottomBar.setPosition( width - bottomBar.getWidth()-topBar.getWidth() -DisplayUtil.dpToPx(38)*1 -DisplayUtil.dpToPx(24)*1, DisplayUtil.dpToPx(8));

		leftBar.setPosition(width - leftBar.getWidth(), 0);
		// rightBar sits directly below leftBar, offset by leftBar's height. Both bars are 43dp.
		rightBar.setPosition(width - leftBar.getWidth(), leftBar.getHeight());

		// Called after the size and position are set, so the edit menu lays out from the new
		// values.
		editMenu.onSizeChanged();
	}

	@Override
	public void generate(RenderView view, RenderView.Collector set)
	{
		// The layer adds itself to the opaque, blended, hit-test and update lists, then each child
		// adds itself. bottomBar is added after all the others.
		set.opaqueList.add(this);
		set.blendedList.add(this);
		set.hitTestList.add(this);
		set.updateList.add(this);
		
		topBar.generate(view, set);
	    leftBar.generate(view, set);
	    rightBar.generate(view, set);
	    
		toolbar.generate(view, set);
		selectMenu.generate(view, set);
		topMenu.generate(view, set);
		editMenu.generate(view, set);
		bottomMenu.generate(view, set);
		indicator.generate(view, set);
		helper.generate(view, set);
		
		bottomBar.generate(view, set);
		
		// Kept so that setScale can ask for a redraw.
		glView = view;
	}

	public void setScale(float scale)
	{
		float oldScale = this.scale;
		this.scale = scale;
		// A redraw is requested only when the value actually changes and a view has been captured.
		if (oldScale != scale && glView != null){
			glView.requestRender();
		}
		// Only the exact values 1 and 0 have side effects. A scale of 1 shows bottomMenu in full
		// view only, and 0 closes and hides it. Values in between only change the fade target.
		if (scale == 1.0f)
		{
			idleTime = 0;
			if (browser.getViewType() == PhotoBrowser.TYPE_FULL)
			{
				bottomMenu.setHidden(false);
			}
		}
		if (scale == 0.0f)
		{
		  bottomMenu.close();
		  bottomMenu.setHidden(true);
		} 
	}

	public void onIdle() {
		// Do nothing.
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// The layer reports no hit area of its own.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mode == EDIT) {
			
		}
		return false;
	}

	@Override
	public boolean update(RenderView view, float deltaTime)
	{
	  // Fades in four times faster than it fades out, because the step is 4 × deltaTime while
	  // heading to 1 and deltaTime otherwise.
	  float factor = (scale == 1) ? 4 : 1;
	  alpha = MathUtils.smoothApproach(alpha, scale, factor * deltaTime);
	  boolean idle = (idleTime == 0);
	  // Returns true while alpha is still moving. Once it has arrived, it returns true only for an
	  // idleTime strictly between 0 and 5; for example, an idleTime of 0 gives false.
	  if(alpha == scale) {
	    return idleTime < 5 && !idle;
	  } else {
	    return true;
	  }	
	}

	@Override
	public void renderBlended(RenderView view, GL11 gl)
	{
	    // The blended pass only sets the view alpha. The children draw themselves through their
	    // own entries.
	    view.setAlpha(alpha);
	}

	@Override
	public void renderOpaque(RenderView view, GL11 gl)
	{

	}

	public void showSelectedCount(int count)
	{
		int descId;
		// A count of 0 or 1 uses the singular string. For example, 3 produces "3" followed by a
		// space and the plural string.
		if (count == 1 || count == 0) descId = R.string.item;
		else descId = R.string.items;
		String description = " " + activity.getString(descId);
	    MenuBar.Menu firstItem = (new MenuBar.Menu.Builder(
	    		count + description).icon(MenuBar.TITLE_ICON).build());
	    // Replaces slot 1 of the selection bar with a title-only entry.
	    selectMenu.updateMenu(firstItem, 1);   
	}

	public void setBrowser(PhotoBrowser browser)
	{
		this.browser = browser;
		// Applies visibility for the new browser at once.
		updateMode();
	}

	public void setActivity(BaseActivity activity)
	{
		  // The toolbar is updated only when a different activity is passed.
		  if (this.activity != activity)
		  {
		    this.activity = activity;
		    toolbar.setActivity(activity);
		  }
	}

	public void confirmDelete()
	{
		// Runs when the user confirms in the delete options that deleteItems installs.
		browser.deleteSelected();
	}
	
	public void showToast(final int stringId) {
		Toast.makeText(activity, activity.getResources().getString(stringId), Toast.LENGTH_SHORT).show();
	}

	public void enterEditMode() {
		// Set before showEditMenu so that the album-level items are built.
		albumOptions = true;
		showEditMenu();
		// Opens the options at once, as a tap on the edit button does.
		editMenu.select(editMenu.getItems().length - 1);
	}

	public void setMode(int mode) {
		// Setting the same mode again does nothing. Use refreshMode to re-apply the layout after
		// the browser's view type changes.
		if (this.mode != mode) {
			this.mode = mode;
			updateMode();
		}
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	public boolean isPlaying(){
		return playing;
	}

	public void setSelectMode(boolean isSelectMode) {
		selectMode = isSelectMode;
	}
	public int getMode() {
		return mode;
	}
	/**
	 * Passing true hides both bars and passing false shows them. The next updateMode overrides
	 * this from bottomMenu's state.
	 */
	public void setBarsEnabled(boolean enabled) {
		leftBar.setHidden(enabled);
		rightBar.setHidden(enabled);
	}

	public void refreshMode() {
		updateMode();
	}

	private void layoutIndicator() {
		float width = this.width;
		// Full view reserves 32dp beside the indicator and other views reserve 120dp. For example,
		// at 3 pixels per dp on a 1080px width, full view gives 1080 − 96 = 984px.
		int spaceWidth = DisplayUtil.dpToPx((browser.getViewType() == PhotoBrowser.TYPE_FULL)? 32 : 120);
		indicator.setSize(width - spaceWidth, DisplayUtil.dpToPx(40));
		indicator.updateLayout();
	}
	  
	/**
	 * Visibility rules. In EDIT mode, topMenu and the selection bar are shown, except that the
	 * selection bar stays hidden in full view. In NORMAL mode, bottomMenu and the side bars show
	 * only in full view. The toolbar shows only outside EDIT, full, albums and stack.
	 */
	private void updateMode() {
		if (browser == null) return;
		int viewType = browser.getViewType();

		boolean edit = (mode == EDIT);
		boolean fullCard = (viewType == PhotoBrowser.TYPE_FULL);
		boolean microCard = (viewType == PhotoBrowser.TYPE_ALBUMS)
			|| (viewType == PhotoBrowser.TYPE_STACK);

		selectMenu.setHidden(!edit || fullCard);
		topMenu.setHidden(!edit);
		bottomMenu.setHidden(!fullCard || edit);
		leftBar.setHidden(bottomMenu.isHidden());
		rightBar.setHidden(bottomMenu.isHidden());

		toolbar.setHidden(fullCard || edit || microCard);
		indicator.setHidden(edit);
		topBar.setHidden(edit || fullCard);
		bottomBar.setHidden(edit || fullCard);
		editMenu.setHidden(edit || fullCard);
		layoutIndicator();

		// Defaults are used for full view and any other type: a 32dp button with icon 0 and no
		// action.
		Runnable topItemAction = null;
		int rightWidth = DisplayUtil.dpToPx(32);
		int rightHeight = DisplayUtil.dpToPx(32);
		int icon = 0;
		int iconPressed = 0;
		switch (viewType)
		{
		  case PhotoBrowser.TYPE_ALBUMS:
			topItemAction = cameraAction;
			rightWidth = DisplayUtil.dpToPx(32);
			rightHeight = DisplayUtil.dpToPx(32);
			this.viewType = PhotoBrowser.TYPE_ALBUMS;
			icon = R.drawable.ic_camera;
			iconPressed = R.drawable.ic_camera_pressed;
			break;
		  case PhotoBrowser.TYPE_GRID:
			topItemAction = stackAction;
			rightWidth = DisplayUtil.dpToPx(100);
			rightHeight = DisplayUtil.dpToPx(49);				
			this.viewType = PhotoBrowser.TYPE_GRID;
			// In grid and stack views, the gift button is hidden even in NORMAL mode.
			bottomBar.setHidden(true);
			icon = R.drawable.mode_stack;
			iconPressed = R.drawable.mode_stack;
			break;
		  case PhotoBrowser.TYPE_STACK:
			topItemAction = gridAction;
			rightWidth = DisplayUtil.dpToPx(100);
			rightHeight = DisplayUtil.dpToPx(94);
			this.viewType = PhotoBrowser.TYPE_STACK;
			bottomBar.setHidden(true);
			icon = R.drawable.mode_grid;
			iconPressed = R.drawable.mode_grid;
			break;
		  default:
			break;
		}
		topBar.setSize(rightWidth, rightHeight);
		// Anchors the button's right edge 44dp (40 + 4) in from the layer's right edge, 11dp from
		// the top.
		topBar.setPosition(this.width - rightWidth - DisplayUtil.dpToPx(40) - DisplayUtil.dpToPx(4),
			   DisplayUtil.dpToPx(11));
		topBar.setImages(icon, iconPressed);
		topBar.setAction(topItemAction);
		// Reads the cached type, so in grid or stack topBar stays hidden after its images and
		// action are set.
		if(this.viewType == PhotoBrowser.TYPE_GRID || this.viewType == PhotoBrowser.TYPE_STACK)
		{
		   topBar.setHidden(true);
		}
		// Placed again here because topBar's width may have just changed.
		bottomBar.setPosition( this.width - bottomBar.getWidth()-topBar.getWidth() -DisplayUtil.dpToPx(38)*1 -DisplayUtil.dpToPx(24)*1, DisplayUtil.dpToPx(8));
	}
	
	public void reset(){
		topMenu.close();
		selectMenu.close();
		editMenu.close();
		closeMenus();
		// Mode listeners run only if the mode was EDIT before this call.
		setMode( NORMAL);
	}
	
	public void closeMenus(){
		topMenu.close();
		selectMenu.close();
		editMenu.close();
		bottomMenu.close();
	}

	/**
	 * Clears the helper's state and passes the current activity to the toolbar again.
	 */
	void releaseHelper() {
		helper.release();
		toolbar.setActivity(activity);
	}
	
	public void setFavoriteMode(boolean favoriteMode){
		this.favoriteMode = favoriteMode;
	}
	
	public void setFavoriteSelected(boolean favoriteSelected){
		this.favoriteSelected = favoriteSelected;
	}
		
	/**
	 * Gathers the content URIs of the selected items. The first item fixes the MIME type and media
	 * type, and items of another media type or without a contentUri are skipped. For example,
	 * selecting image, video, image gives two image URIs and ACTION_SEND_MULTIPLE.
	 */
	private void share(){	
		ArrayList<PhotoGroup> groups = browser.getSelectedGroups();
		ArrayList<Uri> list = new ArrayList<Uri>();
		String mimeType = null;
		int type = -1;
		
		if(!groups.isEmpty()){
		    for(PhotoGroup group : groups) {
			    ArrayList<PhotoInfo> items = null;
			    int count = 0;   	
		    	if ((group.items != null) && !group.items.isEmpty()){
	    	        items = group.items;
	    	        count = items.size();
		    	} else if (group.set != null){
		    		items = group.set.getItems();
		    		count = group.set.getItemCount();
		    	}
		    
		    	for(int i=0;i<count;i++){
		    		PhotoInfo item = items.get(i);			    		
		    		if(mimeType == null){
		    			mimeType = item.mimeType;
		    			type = item.getMediaType();
		    			MediaSet parent = item.parentSet;
		    			// Items of an external set are shared as a plain text list of their URIs.
		    			if ( parent != null && parent.externalId != -1 ) mimeType = "text/plain"; 
		    		}
		    		if(type == item.getMediaType() && item.contentUri != null) list.add(Uri.parse(item.contentUri));
		    	}
		    }
		}else{
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
		       public void run(){showToast(R.string.toast);}
               });
		}
	    // Nothing to share. An empty selection has already posted the toast above.
	    if (list.size() == 0) return;
	    
		Intent intent = new Intent();
		// Reached when the first item had a null MIME type. The intent then falls back to JPEG.
		if(mimeType == null ){
			mimeType = "image/jpeg";
		}		
        if(mimeType.contains("text")){
        	intent.setAction(Intent.ACTION_SEND);
			intent.setType(mimeType);
			StringBuilder builder = new StringBuilder();
			// Joins the URIs with newlines and no trailing newline. For example, two URIs give
			// "a\nb".
			for (int i = 0, n = list.size(); i < n; i++) {
	            builder.append(list.get(i));
	            if (i != n - 1) builder.append('\n');
			}
			intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		}else{
	        if (list.size() == 1) {
	            intent.setAction(Intent.ACTION_SEND);
	            intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
	         } else {
	            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
	            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
	         }
	            intent.setType(mimeType); 
		}
		
		// Lets the receiving app read the content URIs passed in the intent.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
	          activity.startActivity(intent);
	          // The selection is cleared only outside full view, and only if the activity started
	          // without an exception.
	          if (browser.getViewType() != PhotoBrowser.TYPE_FULL){
	        	  browser.clearSelection();
	          }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Returns a new array holding all of first, then all of second. Neither input is changed.
	 */
	private static final OptionMenu.MenuItem[] concatMenuItems(OptionMenu.MenuItem[] first, OptionMenu.MenuItem[] second)
	{
	    OptionMenu.MenuItem [] concatenated =
	      new OptionMenu.MenuItem [first.length + second.length];
	    System.arraycopy(first, 0, concatenated, 0, first.length);
	    System.arraycopy(second, 0, concatenated, first.length, second.length);
	    return concatenated;
	}
	
	private static final BottomItemMenu.BottomItem[] concatBottomItems(BottomItemMenu.BottomItem[] first, BottomItemMenu.BottomItem[] second)
	{
	    BottomItemMenu.BottomItem [] concatenated =
	      new BottomItemMenu.BottomItem [first.length + second.length];
	    System.arraycopy(first, 0, concatenated, 0, first.length);
	    System.arraycopy(second, 0, concatenated, first.length, second.length);
	    return concatenated;
	}
	
	// Inserts all of second in front of the last element of first.
	private static final OptionMenu.MenuItem[] insertBeforeLast(OptionMenu.MenuItem[] first, OptionMenu.MenuItem[] second)
	{
	    OptionMenu.MenuItem [] concatenated =
	      new OptionMenu.MenuItem [first.length + second.length];
	    // With first {A, B} and second {X, Y}, the result is {A, X, Y, B}. An empty first throws,
	    // because first.length − 1 is −1.
	    System.arraycopy(first, 0, concatenated, 0, first.length - 1);
	    System.arraycopy(second, 0, concatenated, first.length - 1, second.length);
	    System.arraycopy(first, first.length - 1, concatenated, first.length - 1 + second.length, 1);
	    return concatenated;
	}

	
	void openEditor(){
	    // Takes the first item of the selection. With nothing selected, the method does nothing.
	    final PhotoInfo item =PhotoSelector.findFirstItem(browser.getSelectedGroups());
	    if (item == null) return;
	    // Outside full view the selection is cleared before the editor opens, including when the
	    // item turns out to be a video.
	    if (browser.getViewType() != PhotoBrowser.TYPE_FULL) {
    	  browser.clearSelection();
	    }
	    if (item.getMediaType() == PhotoInfo.TYPE_VIDEO){
	    	((MainActivity)activity).runOnUiThread(new Runnable() {
	    		@Override
	    		public void run() {
	    			showToast(R.string.no_video);
	    		}
	    	});
	        return;
	    	
	    }
	    ((MainActivity)activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Runnable action = new Runnable(){
    		    	public void run() {
    		    		Uri uri = Uri.parse("file://" + item.path);
    		    		EditorLauncher.startEditor(activity, uri, 0);
    		    	}
    		    };
    		    // nextInt(2) is 0 half the time. In that case an interstitial is shown, and it is
    		    // given the action that opens the editor with a file URI built from the item's
    		    // path.
    		    if(new Random().nextInt(2) == 0){
    		    	AdHelper.showInterstitial((MainActivity)activity, action);
    		    }else{
    		    	action.run();
    		    }
				
			}
	    });
	}
	
	private void createCollage(){
	    final ArrayList<PhotoGroup> groups= browser.getSelectedGroups();
	    final ArrayList<String> paths = new ArrayList<String>();
	    for(PhotoGroup group : groups) {
	    	ArrayList<PhotoInfo> items = group.items;
	    	if(items != null){
    	    	// Only the first item of each group is taken, if it has one, and items whose mime type
    	    	// is null or "video/mp4" are skipped.
    	    	for(int i=0;i<1 && i<items.size();i++){
    	    		PhotoInfo item = items.get(i);
    	    		if(item != null && item.mimeType != null && !item.mimeType.equals("video/mp4")){
    	    			Log.d("path", "path=="+item.mimeType);
    	    			paths.add(item.path);
    	    		}	    		
    	    	}
	    	}
	    }


	// Output folder under external storage, created before the puzzle screen opens and passed to
	// it with the collected paths.
	final String  folder =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Collage/";
	File file= new File(folder);
	if(!file.exists()){
	  file.mkdirs();
	  }
	
	    ((MainActivity)activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Runnable action = new Runnable(){
    		    	public void run() {
    		    		EditorLauncher.startPuzzleSelect(activity, paths, folder, 0);
    		    	}
    		    };
    		    if(new Random().nextInt(2) == 0){
    		    	AdHelper.showInterstitial((MainActivity)activity, action);
    		    }else{
    		    	action.run();
    		    }
				
			}
	    });
	}

	
	/**
	 * Fills the delete entry's options from the current selection. With nothing selected, it
	 * removes the options and shows a toast instead.
	 */
	private void deleteItems(){
		ArrayList<PhotoGroup> groups= browser.getSelectedGroups();
	    if(groups.isEmpty()){
	    	// Clears any confirm and cancel options left from an earlier selection.
	    	bottomMenu.getMenus()[0].options = null;
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
			       public void run(){showToast(R.string.toast);}
	        });
	    }else{
	    	if (groups.size() > 0){
    		    final OptionMenu.MenuItem [] deleteMenuItems = {
    	    		new OptionMenu.MenuItem(
    	    				activity.getResources().getString(R.string.confirm_delete), 
    	    				activity.getResources().getDrawable(R.drawable.icon_delete_selector),
    	                  new Runnable() {
    	                	  public void run() {
    	                        confirmDelete();
    	                  }}),
    	          new OptionMenu.MenuItem(
    	        		activity.getResources().getString(R.string.cancel), 
    	        		activity.getResources().getDrawable(R.drawable.icon_cancle_selector),
    	            new Runnable() {
    	              public void run() {
    	                // Do nothing.
    	              }}),
    	    		};
    		// Index 0 of the bottom menu is the delete entry, the same Menu as in topMenuItems and
    		// topMenuItemsFav. Confirm calls confirmDelete, and cancel does nothing.
    		bottomMenu.getMenus()[0].options = deleteMenuItems;
    		}
	    }
	}
	
	/**
	 * Records each selected file's folder, then moves the whole selection to DCIM/Favorite.
	 */
	private void addToFavorite(){
		ArrayList<PhotoGroup> groups= browser.getSelectedGroups();
	    if(groups.isEmpty()){
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
			       public void run(){showToast(R.string.toast);}
	        });
	    }else{
	    	// Remember the original folder of each file so it can be moved back later.
	    	for(PhotoGroup group : groups) 
	    	{
	    		
	    		ArrayList<PhotoInfo> items = group.items;
	    		// A whole-album selection has no items list, so every file in the album is
	    		// recorded.
	    		if(items == null) 
	    		{
    		        ArrayList<PhotoInfo> setItems = group.set.getItems(); 
    			    for(int i=0;i<setItems.size();i++)
    			    { 		
    			    	File file = new File(setItems.get(i).path);
    			    	// The key uses only the file name, so two selected files with the same
    			    	// name in different folders share a key and the later folder is kept.
    			    	PrefsUtil.putPref("id" + file.getName(), file.getParent());
    			    	Log.d("hudlayer-path", "old-path=" + file.getParent());	    
    			    } 			
    			} else 
    			{
    			    
    			    for(int i=0;i<items.size();i++)
    			    { 
    			    	
    			    	File file = new File(items.get(i).path);
    			    	PrefsUtil.putPref("id" + file.getName(), file.getParent());
    			    	Log.d("hudlayer-path", "old-path=" + file.getParent());	    
    			    }			
    			}		
	    	}

	        String pathFavorite = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Favorite";
	    	// The same operation code is used by removeFromFavorite to move files back.
	    	browser.getFileOperator().execute(4,browser.getSelectedGroups(),
	    			pathFavorite);
		
        	browser.clearSelection();
			browser.refresh();

			// The success flag is read and then reset to false, so the next operation starts
			// cleared.
			if(browser.getFileOperator().isSuccess())
			{	
			Log.d("trtr", "ssss");	
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
			       public void run(){showToast(R.string.add_to_favorite);}
	        });
			}
			
			browser.getFileOperator().setSuccess(false);
	    }
	}
	
	/**
	 * Moves each selected file back to the folder addToFavorite recorded for it. Each file is its
	 * own one-item operation, and a single toast follows if at least one move succeeded.
	 */
	private void removeFromFavorite(){
		ArrayList<PhotoGroup> groups = browser.getSelectedGroups();
	    if(groups.isEmpty()){
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
			       public void run(){showToast(R.string.toast);}
	        });
	    }else{
	    	boolean moved = false;
	    	for(PhotoGroup group : groups) 
	    	{
	    		// items is null when a whole album is selected.
	    		ArrayList<PhotoInfo> items = group.items != null ? group.items : group.set.getItems();
			    for(int i=0;i<items.size();i++)
			    { 
			    	File file = new File(items.get(i).path);
			    	String backPath = PrefsUtil.getPref("id"+file.getName(),"");		    	
			    	// An empty result means addToFavorite recorded no folder for the file, and it
			    	// goes to DCIM/Camera.
			    	if(backPath.equals(""))
			    	{
			    		backPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
			    	}
			    	Log.d("hudlayer-path", "back-path" + backPath);
			    	// Each photo goes back to its own folder.
			    	ArrayList<PhotoGroup> single = new ArrayList<PhotoGroup>();
			    	single.add(new PhotoGroup(group.set, new ArrayList<PhotoInfo>(Collections.singletonList(items.get(i)))));
			    	browser.getFileOperator().execute(4, single, backPath);
			    	// For example, if three files are moved and only one succeeds, moved is still
			    	// true and the toast appears.
			    	moved |= browser.getFileOperator().isSuccess();
			    	browser.getFileOperator().setSuccess(false);
			    }
	    	}
	    	browser.clearSelection();
	    	browser.refresh();
	    	if (moved)
	    	{
	    		((MainActivity)activity).getMainHandler().post(new Runnable(){
	    			public void run(){showToast(R.string.remove_from_favorite);}
	    		});
	    	}
	    }
	}
	
    /**
     * Builds the options of the last bottom entry. An empty selection shows a toast and leaves
     * those options as they were.
     */
    private void startSlideshow() {
		if(browser.getSelectedGroups().isEmpty()){
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
			       public void run(){showToast(R.string.toast);}
	        });
			return;
		}
		OperationMenuFactory factory = new OperationMenuFactory(browser, activity);

	    OptionMenu.MenuItem [] moreMenuItems = new OptionMenu.MenuItem [] {
      		new OptionMenu.MenuItem(activity, R.string.slideshow, R.drawable.icon_slideshow_selector,
      				new Runnable() {
      	                public void run() {
      	                	// The first tap while faded only restores full opacity. The slideshow
      	                	// starts on a tap made at scale 1.
      	                	if (getScale() == 1.0f) {
      			        		browser.startSlideshow();
      			        	}
      			        	else{
      			        		setScale(1.0f);
      			        	}
          }}),	  
      	  factory.createMoveItem(), factory.createCopyItem(), 
      	  favoriteSelected ? factory.createUnfavoriteItem() : factory.createFavoriteItem(),
      	  factory.createSetAsItem(),factory.createDetailsItem(),factory.createRotateLeftItem(),factory.createRotateRightItem(),	  
      	  };

	    int menuIndex = bottomMenu.getMenus().length -1;
	    bottomMenu.getMenus()[menuIndex].options = moreMenuItems;

	    playing = true;
        // Keeps the browser on the selected item, or on the centre item when the selected index is
        // −1.
        int index = browser.getCursor().getSelectedIndex();
        if (index == -1){
            index = browser.getCursor().getCenterIndex();
        }

	    browser.moveTo(index, false, true);
	}
	
    /**
     * Shows a details dialog for the selection. The selection is cleared even when the formatter
     * returns null, and in that case no dialog appears.
     */
    private void showDetails()
    {
    	Log.d("show", "show------");
        final ArrayList<PhotoGroup> groups= browser.getSelectedGroups();
        final AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity)activity);
        builder.setTitle(activity.getResources().getString(R.string.details));
        if(groups != null && !groups.isEmpty())
        {
        	{
        	    CharSequence[] lines = InfoFormatter.format(activity, groups);
                if (lines != null){
                    builder.setItems(lines, null);                    
                }
                browser.clearSelection();
                if (lines != null){
			        builder.setPositiveButton(R.string.details_ok, null);
			        ((MainActivity)activity).getMainHandler().post(new Runnable(){
			            // The dialog is shown through the main handler rather than directly in
			            // this call.
			            public void run(){Log.d("show", "show>>>");builder.show();}
	                });
                }
		    }
        }else{
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
			       public void run(){Log.d("show", "show???");showToast(R.string.toast);}
	        });
        }
    }
    
    private void showMoreMenu()
    {
		// Builds the options of the top bar's last entry from the selection. Clearing the options
		// when nothing is selected stops a stale list from opening.
		ArrayList<PhotoGroup> groups = browser.getSelectedGroups();
		if(groups.isEmpty()){
	    	int menuIndex = topMenu.getMenus().length -1;
	        topMenu.getMenus()[menuIndex].options = null;
		    ((MainActivity)activity).getMainHandler().post(new Runnable(){
			       public void run(){showToast(R.string.toast);}
	        });
			return;
		}
        int size = groups.size();
		// deleteType limits the list to move and copy. It is set for more than one group, for a
		// whole-album group and for a group of mixed media types.
		boolean deleteType = size > 1;
        boolean isExternal;
        boolean isSinglePhoto;
        int topType;
        if ( size == 1){
        	PhotoGroup group = groups.get(0);
        	MediaSet set = group.set;
        	if ( set == null ){
        		// A group without a set leaves the previous options unchanged.
        		return;
        	}
        	isExternal = set.externalId != -1;
        	
        	if (group.items != null && group.items.size() != 0){
		        ArrayList<PhotoInfo> items = group.items;
		        int count = items.size();
		        topType = items.get(0).getMediaType();
		        if (count == 1){
		       	  isSinglePhoto = true;
			    }else{
			      // A selection that mixes media types gets only the common items.
			      for(int i=1;i<count; i++){
				    if(items.get(i).getMediaType() !=topType){
					   deleteType = true;
					   break;
				    }
			      }
			      isSinglePhoto = false;
		        }
        	} else{
        		deleteType = true;
        		isSinglePhoto = false;
        		topType = 0;
        	}
    	} else {
    		isSinglePhoto = false;
    		// A selection spanning several groups is never treated as external.
    		isExternal = false;
    		topType = 0;
    	}

		OperationMenuFactory factory = new OperationMenuFactory(browser, activity);
		OptionMenu.MenuItem [] moreMenuItems = {
				factory.createMoveItem(),
				factory.createCopyItem(),
		};
		OptionMenu.MenuItem [] locationItems = {
				factory.createMapItem(),
		};
		OptionMenu.MenuItem [] rotateItems;
		if (isExternal) {
			rotateItems = new OptionMenu.MenuItem[0];
		} else {
			rotateItems = new OptionMenu.MenuItem [] {
					factory.createRotateLeftItem(),
					factory.createRotateRightItem(),
			};
		}
		OptionMenu.MenuItem [] editItems = isExternal ?
				new OptionMenu.MenuItem [] {
						factory.createSetAsWallpaperItem(),
				} :
				new OptionMenu.MenuItem [] {
						factory.createEditItem(),
						factory.createSetAsItem(),
				};
		// Example for one local image with a location: {move, copy, map} is inserted before the
		// last edit item, giving {edit, move, copy, map, setAs, rotateLeft, rotateRight}. For an
		// external image the result is {move, copy, map, wallpaper}.
		if (!deleteType) {
			if (!isSinglePhoto) {
				if (topType == PhotoInfo.TYPE_IMAGE) {
					moreMenuItems = concatMenuItems(moreMenuItems, rotateItems);
				}
			} else {
				PhotoInfo item = PhotoSelector.findFirstItem(groups);
				// A latitude or longitude of exactly 0.0 counts as no location.
				if (item.latitude != 0.0 && item.longitude != 0.0) {
					moreMenuItems = concatMenuItems(moreMenuItems, locationItems);
				}
				if (topType == PhotoInfo.TYPE_IMAGE) {
					moreMenuItems = concatMenuItems(insertBeforeLast(editItems, moreMenuItems), rotateItems);
				}
			}
		}
		int menuIndex = topMenu.getMenus().length -1;
	    topMenu.getMenus()[menuIndex].options = moreMenuItems;
	}
    
    /**
     * Fills the floating item's options. Without albumOptions, the list is edit plus collage in
     * albums, or edit plus layout in grid and stack. With albumOptions, it is slide and group.
     */
    private void showEditMenu()
    {
    	OperationMenuFactory factory = new OperationMenuFactory(browser, activity);
    	BottomItemMenu.BottomItem[] more;
    	if(!albumOptions)
    	{
    		 more = new BottomItemMenu.BottomItem[]{factory.createEditBottomItem()};
    		 BottomItemMenu.BottomItem[]  collageItems = new BottomItemMenu.BottomItem[]{factory.createCollageItem()};
    		 BottomItemMenu.BottomItem[]  layoutItems = new BottomItemMenu.BottomItem[]{factory.createLayoutItem()};
    		 // Reads the cached type, which keeps its last grid, stack or albums value while the
    		 // browser is in full view.
    		 if (viewType == PhotoBrowser.TYPE_ALBUMS) {
    			 more = concatBottomItems(more, collageItems);
    		 } else if (viewType == PhotoBrowser.TYPE_GRID || viewType == PhotoBrowser.TYPE_STACK){
    			 more = concatBottomItems(more, layoutItems);
    		 }
    		
    	}else{
    		 more = new BottomItemMenu.BottomItem[]{factory.createSlideItem(),factory.createGroupItem()};
    	}

    	int menuIndex = editMenu.getItems().length -1;
	    editMenu.getItems()[menuIndex].options =	more;		    
        playing = true;
    }

	public void onDuration(long duration){
		
	}
  
  public void updateToolbar(ToolbarInfo info, int position, boolean selecting ){
		toolbar.update(info,position,selecting);
  }
  
  public void setPhoto(PhotoInfo info, int currPos, int count ) {
    // A null photo leaves the indicator and the title fields unchanged.
    if (info == null) return;
    
    // For example, position 3 of 10 gives "3/10". positionTitle and title point to this one
    // String, which updateTitle relies on.
    String text = currPos + "/" + count;
    caption = info.caption;
    positionTitle = text;
    title = text;
    indicator.setText(text);
    // Refreshes the bottom bar, then keeps the browser on the selected item, or on the centre item
    // when none is selected.
    bottomMenu.refresh();
    int index = browser.getCursor().getSelectedIndex();
    if (index == -1){
      index = browser.getCursor().getCenterIndex();
    }
	  
    browser.moveTo(index, false, true);
  }
  
  // Toggles the indicator between the caption and the position text.
  public void updateTitle() {
    // Compares by reference. After setPhoto with a caption, the first call shows the caption and
    // the next shows the position again. With a null caption, the position is always shown.
    title = title == caption || caption == null ? positionTitle : caption ;
    indicator.setText(title);
  }
  
  public Layer getBottomMenu() {
	 return bottomMenu;
  }
  
  public void refreshTopMenu() {
  	// Shows the layer fully and enters EDIT before the menu set is chosen.
  	setScale(1.0f);
  	setMode(EDIT);
  	// Favorite mode keeps the favorite set and skips refreshing the selection.
  	if(favoriteMode)
  	{
  		topMenu.setMenus(topMenuItemsFav);
  	}
  	else
  	{
  		topMenu.setMenus((browser.isExternalAlbum() ? topMenuItemsAlt : topMenuItems));
  		browser.refreshSelection();
  	}
    	
  }
  
  /**
   * Switches to the reduced top set once any selected group is external. It never switches back,
   * and it does nothing if that set is already active.
   */
  public void updateFavoriteMenu()
  {
	  ArrayList<PhotoGroup> groups = browser.getSelectedGroups();
	  MenuBar.Menu [] menus = topMenu.getMenus();
	  
	  // Compares array identity with the set that was passed to setMenus.
	  if(menus == topMenuItemsAlt)
	  {
		return;  
	  }
	 
	  boolean isExternal = false;
	  int s = groups.size();
	  for (int i = 0; i < s; i++)
	  {
		  long externalId = groups.get(i).set.externalId;
		  if (externalId != -1)
		  {
			  isExternal = true;
			  break;
		  }
	  }
	  
	  if(isExternal)
	  {
		  topMenu.setMenus(topMenuItemsAlt);
	  }
	  else
	  {
		  return;
	  }
  }

  public ToolbarLayer getToolbar() {
    return toolbar;
  }
  
  public PageIndicator getIndicator() { return indicator; }
  
  /**
   * Read by the slideshow option to decide whether to start playback or restore opacity first.
   */
  public float getScale() { return scale; }

}
