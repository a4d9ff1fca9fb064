/*
 * Builds the navigation list for a sliding pane. onCreate takes the shared database helper from
 * the host activity, fills mListData with one user bar row and four menu rows, and installs the
 * inner adapter, which builds each row's view according to the row's type. A tap on a row passes
 * its list position, as a string, to the host through Callbacks. Taps on the bar's name, avatar,
 * settings and camera icons instead swap fragments into content_pane themselves and close the
 * pane. The checked row survives recreation through the saved instance state, and the code
 * requires the host to be a PremierMainActivity that implements Callbacks.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvomex.q4034.BleFragmentActivity;
import com.fenvomex.q4034.CameraFragment;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.LoginActivity;
import com.fenvomex.q4034.R;
import com.fenvomex.q4034.utils.SysUtils;
import com.fenvomex.q4034.widget.SlideMenuItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PremierSlideListFragment extends ListFragment {
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * Starts as the no-op callbacks, so a row click that arrives while no activity is attached
	 * does nothing.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	
	private LayoutInflater mInflater;	
    /**
     * Static and shared with every instance; initDb copies it from the activity's own static
     * helper, and initListData reads user data through it.
     */
    public static IBraceletplusSQLiteHelper iBraceletplusHelper = null;
    public ArrayList<SlideMenuItem> mListData;

    /**
     * Menu IDs stored in each SlideMenuItem. initListData only adds MAIN, RECORD, BAND and ABOUT;
     * the others are not placed in the list here.
     */
    public static final int PRIMIER_SLIDE_MENU_MAIN = 0;
	public static final int PRIMIER_SLIDE_MENU_SPORT = 100;
	public static final int PRIMIER_SLIDE_MENU_RECORD = 200;
	public static final int PRIMIER_SLIDE_MENU_HEALTH = 300;	
	public static final int PRIMIER_SLIDE_MENU_SPORT_DATE = 400;
	public static final int PRIMIER_SLIDE_MENU_MESSAGE = 500;
	public static final int PRIMIER_SLIDE_MENU_ACHIEVEMENT = 600;
	public static final int PRIMIER_SLIDE_MENU_PLUS = 700;
	public static final int PRIMIER_SLIDE_MENU_BAND = 800;
	public static final int PRIMIER_SLIDE_MENU_ABOUT = 1000;

	/**
	 * Row types that getView uses to choose a layout and which views to bind; GROUP and ITEM_SMALL
	 * have layouts but initListData never adds them.
	 */
	public static final int SLIDE_MENU_BAR = 0;
	public static final int SLIDE_MENU_GROUP = 1;
	public static final int SLIDE_MENU_ITEM = 2;
	public static final int SLIDE_MENU_ITEM_SMALL = 3;
	
	/**
	 * getView uses mInflater, which is only set in onCreateView, so the adapter can only draw rows
	 * after the fragment's view has been created.
	 */
	private SlideMenuFragmentAdapter mAdapter = new SlideMenuFragmentAdapter();
	
    public interface Callbacks {
        public void onItemSelected(String id);
    }
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };
    private int mActivatedPosition = ListView.INVALID_POSITION;
    public PremierSlideListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initListData, which reads the user names through the helper that this
        // call fills in.
        initDb();
        mListData = new ArrayList<SlideMenuItem>();
        initListData();
        setListAdapter(getmAdapter());
    }
    
    /**
     * Does nothing when the fragment has no activity, which leaves any helper from an earlier
     * instance in place.
     */
    private void initDb() {
		PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
		if (null == mainActivity) {
			return;
		}
		iBraceletplusHelper = PremierMainActivity.iBraceletplusHelper;
	}
    
    /**
     * Public so the list can be rebuilt, for example after the user name changes. It returns
     * without changes while the fragment is detached.
     */
    public void initListData() {
    	PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
    	if (null == mainActivity) {
			return;
		}
    	
    	String passportName = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
    	String userName = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_NAME, "");
    	// Both values default to an empty string. If either the passport or the name is missing,
    	// the bar shows the demo user label instead.
    	if (passportName.length() == 0 || userName.length() == 0) {
    		userName = mainActivity.getResources().getString(R.string.demo_user);
    	}
    	// Clearing first means repeated calls rebuild the five rows rather than appending to them.
    	mListData.clear();
    	// The bar row is always at position 0, so the menu items sit at positions 1 to 4 in the
    	// positions sent to the host.
    	mListData.add(new SlideMenuItem(SLIDE_MENU_BAR, R.drawable.male_selected, userName, 0, 0));
    	// The last argument is the row state; only this row gets 1, so getView shows the selected
    	// marker on it alone.
    	mListData.add(new SlideMenuItem(SLIDE_MENU_ITEM, R.drawable.slide_menu_main_gz_h, getString(R.string.premier_slide_menu_main), PRIMIER_SLIDE_MENU_MAIN, 1));
    	mListData.add(new SlideMenuItem(SLIDE_MENU_ITEM, R.drawable.slide_menu_record_gz_h, getString(R.string.premier_slide_menu_record), PRIMIER_SLIDE_MENU_RECORD, 0));
        mListData.add(new SlideMenuItem(SLIDE_MENU_ITEM, R.drawable.slide_menu_accessories_gz_h, getString(R.string.premier_slide_menu_band), PRIMIER_SLIDE_MENU_BAND, 0));
        mListData.add(new SlideMenuItem(SLIDE_MENU_ITEM, R.drawable.slide_menu_about_gz_h, getString(R.string.premier_slide_menu_about), PRIMIER_SLIDE_MENU_ABOUT, 0));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Without this call the framework never calls onCreateOptionsMenu for this fragment.
    	setHasOptionsMenu(true);
    	mInflater = inflater;
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list, menu);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key is only present when onSaveInstanceState had a valid position, so a fresh start
        // keeps INVALID_POSITION.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast during attach, so onListItemClick can call mCallbacks without a type check.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference stops later clicks from reaching a detached host.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
            long id) {
        super.onListItemClick(listView, view, position, id);
        // Sends the raw list position, not the PRIMIER_SLIDE_MENU_* ID, so the host has to map
        // positions to screens; for example, position 2 is the record row.
        mCallbacks.onItemSelected(String.valueOf(position));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
		if (mainActivity == null) {
			return;
		}
		
		// Only request code 1 triggers a settings reload; resultCode and data are ignored, so even
		// a cancelled result reloads.
		switch (requestCode) {
		case 1:
			mainActivity.initSettings();
			break;
		}
	}

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row; any other value checks the new row.
     * The value is then stored for onSaveInstanceState.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }
    
    /**
     * Reads mListData from the enclosing fragment, so its row count tracks that list. getView
     * inflates a new row on every call rather than reusing convertView.
     */
    public class SlideMenuFragmentAdapter extends BaseAdapter {

    	public SlideMenuFragmentAdapter() {
		}
    	
    	public SlideMenuFragmentAdapter(Context context) {
    		
		}

    	@Override
    	public boolean areAllItemsEnabled() {
    		return super.areAllItemsEnabled();
    	}
    	
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The ID is the position itself, which matches the position-based callback in
			// onListItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
			if (null == mainActivity) {		
				// Returns no view while the fragment is detached, because the click handlers below
				// need the activity.
				return null;
			}
			
			SlideMenuItem item = mListData.get(position);
			ViewHolder holder = new ViewHolder();
			// Each type uses a different layout, so the holder fields can stay null: group rows
			// have no icon or state, and the bar row has no state.
			if (item.getmType() == SLIDE_MENU_GROUP) {
				convertView = mInflater.inflate(R.layout.slidemenu_group, null);
				holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else if (item.getmType() == SLIDE_MENU_ITEM) {
				convertView = mInflater.inflate(R.layout.premier_slidemenu_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.icon = (ImageView)convertView.findViewById(R.id.ivIcon);
				holder.state = (ImageView)convertView.findViewById(R.id.ivState);
				convertView.setTag(holder);
			} else if (item.getmType() == SLIDE_MENU_ITEM_SMALL) {
				convertView = mInflater.inflate(R.layout.premier_slidemenu_item_small, null);
				holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.icon = (ImageView)convertView.findViewById(R.id.ivIcon);
				holder.state = (ImageView)convertView.findViewById(R.id.ivState);
				convertView.setTag(holder);
			} else if (item.getmType() == SLIDE_MENU_BAR) {
				convertView = mInflater.inflate(R.layout.premier_slidemenu_bar, null);
				holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.icon = (ImageView)convertView.findViewById(R.id.ivIcon);
				convertView.setTag(holder);
				// Each header handler only acts while the pane is open. It replaces content_pane,
				// records the fragment and its name on the activity, and then closes the pane.
				holder.title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mainActivity.isOpened()) {
							PremierSettingUserInfoFragment mainSettingFragment = new PremierSettingUserInfoFragment();
							mainActivity.
							getFragmentManager().
							beginTransaction().
							replace(R.id.content_pane, mainSettingFragment).
							commit();
							mainActivity.setFragment(mainSettingFragment);
							mainActivity.setmCurFragmentName("PremierSettingUserInfoFragment");
							mainActivity.closePane();
						}
					}
				});
				
				// The avatar view is null-checked, unlike civSetting and civCamera below, so a bar
				// layout without it still gets its name handler.
				CircleImageView civUserIcon = (CircleImageView)convertView.findViewById(R.id.civUser);
				if (null != civUserIcon ) {
					// Show the saved head image, if there is one
					String savePath = SysUtils.createSDCardDir(CommonAttributes.P_IMAGE_PATH);
					// An empty directory path skips loading, and the layout's default avatar image
					// stays in place.
					if (0 != savePath.length()) {
						String headImgSaveName = savePath + "/" + CommonAttributes.P_IMAGE_HEADIMG;
						if (SysUtils.fileIsExists(headImgSaveName)) {
							File temp = new File(headImgSaveName);
							try {
								// If decoding fails, the error is only printed and the default
								// image stays.
								Bitmap bm = MediaStore.Images.Media.getBitmap(
										mainActivity.getContentResolver(),
										Uri.fromFile(temp));
								civUserIcon.setImageBitmap(bm);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Tapping the avatar opens the same user info screen as tapping the name.
					civUserIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mainActivity.isOpened()) {	
								PremierSettingUserInfoFragment mainSettingFragment = new PremierSettingUserInfoFragment();
								mainActivity.
								getFragmentManager().
								beginTransaction().
								replace(R.id.content_pane, mainSettingFragment).
								commit();
								mainActivity.setFragment(mainSettingFragment);
								mainActivity.setmCurFragmentName("PremierSettingUserInfoFragment");
								mainActivity.closePane();
							}
						}
					});
				}
				
				CircleImageView civSetting = (CircleImageView)convertView.findViewById(R.id.civSetting);
				// Opens the notification settings screen with the same open-pane check and the
				// same steps as the user info handlers.
				civSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mainActivity.isOpened()) {								
							PremierSettingNotifyInfoFragment mainSettingFragment = new PremierSettingNotifyInfoFragment();
							mainActivity.
							getFragmentManager().
							beginTransaction().
							replace(R.id.content_pane, mainSettingFragment).
							commit();
							mainActivity.setFragment(mainSettingFragment);
							mainActivity.setmCurFragmentName("PremierSettingNotifyInfoFragment");
							mainActivity.closePane();
						}
					}
				});
				
				CircleImageView civCamera = (CircleImageView)convertView.findViewById(R.id.civCamera);
				// Opens the camera screen in content_pane and records its name on the activity as
				// the current fragment.
				civCamera.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(mainActivity.isOpened()) {								
							CameraFragment cameraFragment = new CameraFragment();
							mainActivity.
							getFragmentManager().
							beginTransaction().
							replace(R.id.content_pane, cameraFragment).
							commit();
							mainActivity.setFragment(cameraFragment);
							mainActivity.setmCurFragmentName("CameraFragment");
							mainActivity.closePane();
						}
					}
				});
			}
			
			// Every layout is expected to contain tvTitle, because the title is set for all row
			// types.
			holder.title.setText(item.getmTitle());

			// The null checks let one binding path serve all layouts; for example, a group row has
			// only a title.
			if (null != holder.icon) {
				holder.icon.setImageResource(item.getmIconRes());
			}
			
			if (null != holder.state) {
				// A state of 1 shows the selected marker, and any other value shows the unselected
				// one.
				if (item.getmState() == 1) {
					holder.state.setImageResource(R.drawable.slide_menu_selected);
				} else {
					holder.state.setImageResource(R.drawable.slide_menu_unselected);
				}
			}
			
			return convertView;
		}
		
		private void backToLogin() {
			BleFragmentActivity mainActivity = (BleFragmentActivity)getActivity();
			if (null == mainActivity) {
				return;
			}
			
			// Back to the login screen
			Intent intent = new Intent(mainActivity, LoginActivity.class);
			startActivity(intent);
			mainActivity.finish();
		}

    }
    
    /**
     * Attached as the row tag, but getView only fills title, icon and state and never reads the
     * tag back.
     */
    public final class ViewHolder {
		public int type;
		public TextView title;
		public ImageView icon;
		public ImageView state;
		public Color bgColor;
	}

	public SlideMenuFragmentAdapter getmAdapter() {
		return this.mAdapter;
	}

	public void setmAdapter(SlideMenuFragmentAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
}
