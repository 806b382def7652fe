/*
 * Shows the club screen. It works in one of two modes, chosen by whether the cached account has a
 * club. Without a club, it lists recommended clubs with a search entry, and each club can be
 * focused or unfocused. With a club, it adds a header with the club's logo, name and description,
 * and three radio tabs load that club's moments (paged), team members or sponsors into the same
 * list. The account is read from cache, or fetched before anything else, because every load and
 * click handler reads it. The `index` field records which list is showing; it steers item clicks
 * and load-more, and each tab's reply is dropped once the user has switched away. Changing the
 * logo runs as a chain: storage permission, photo picker, square crop, then a Base64 upload
 * through `onActivityResult`.
 */
package com.renvato.league.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.PhotoViewActivity;
import com.renvato.league.activity.club.AddClubActivity;
import com.renvato.league.activity.club.ClubDetailActivity;
import com.renvato.league.activity.club.SearchClubActivity;
import com.renvato.league.activity.club.TeamUserDetailActivity;
import com.renvato.league.activity.club.UpdateClubActivity;
import com.renvato.league.activity.league.CoachDetailActivity;
import com.renvato.league.activity.moment.MomentDetailActivity;
import com.renvato.league.adapter.ClubAdapter;
import com.renvato.league.adapter.MomentAdapter;
import com.renvato.league.adapter.SponsorAdapter;
import com.renvato.league.adapter.TeamAdapter;
import com.renvato.league.constant.Constant;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ClubEntity;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.entity.ImageURL;
import com.renvato.league.entity.MomentEntity;
import com.renvato.league.entity.SponsorEntity;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.ClubManager;
import com.renvato.league.manager.DeleteThemeManager;
import com.renvato.league.manager.FocusManager;
import com.renvato.league.manager.MomentClubManager;
import com.renvato.league.manager.SponsorManager;
import com.renvato.league.manager.TeamUserManager;
import com.renvato.league.manager.UnFocusManager;
import com.renvato.league.manager.UploadClubImageManager;
import com.renvato.league.manager.UserAccountManager;
import com.renvato.league.utils.Base64;
import com.renvato.league.utils.ImageFile;
import com.renvato.league.utils.ImageUtil;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.LocalFileControl;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.LoadMoreListView;
import com.soundcloud.android.crop.Crop;
import com.yxp.permission.util.lib.PermissionUtil;
import com.yxp.permission.util.lib.callback.PermissionResultCallBack;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class ClubFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Request code for the photo picker; its result is then sent into the crop step.
	 */
	final static int REQUEST_CODE = 0;
	/**
	 * One request code shared by add, update and search; any OK result from them reloads the
	 * account and refreshes the screen.
	 */
	final static int REQUEST_UPDATE = 1;
	
	private ComTitleView mComTitleView;//标题
    private View head_view;
    private ImageView iv_logo;
    private TextView tv_club_name,tv_club_info;
    private Button btn_attention;
    private RadioButton rb_r_dynamic,rb_r_team,rb_r_sponsor;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListView mListView;
    private Button btn_search;
    private ProgressBar pb;
	private List<ClubEntity.Club> mClubList;
	private List<ThemeEntity> mMomentList;
	/**
	 * Which content the list holds: 0 recommended clubs, 1 moments, 2 team members, 3 sponsors.
	 * Item clicks and load-more branch on it, and each tab's OnEnd returns early when it no longer
	 * matches.
	 */
	private int index = 0;
	private ClubAdapter mClubAdapter;
	private MomentAdapter mMomentAdapter;
	/**
	 * The club shown in the header, set by setClub. updateClub and upload read it, so both need a
	 * successful loadClub first.
	 */
	private ClubEntity.Club club;
	private View view_search;
	/**
	 * Target file for the cropped logo. It is chosen before the picker opens so the crop can write
	 * there and upload can read the same path.
	 */
	private String out_path;
	/**
	 * Moment page to request. A tab click resets it to 1 and each load-more adds one.
	 */
	private int mPageNo;
	/**
	 * Account of the signed-in user; its role, club and phone drive every request here.
	 */
	private UserAccountEntity.UserAccount mUserAccount;
	
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache key is the class's simple name, the same key loadUserAccount saves under, so a
        // fetched account is reused on the next launch.
        mUserAccount = (UserAccountEntity.UserAccount) AppContext.getInstance().readObject(UserAccountEntity.UserAccount.class.getSimpleName());
		if(mUserAccount == null) {
			loadUserAccount();
		} else {
			setUserAccount();
		}
	}
	
	/**
	 * Applies the account to the title and starts the first refresh. It needs mUserAccount to be
	 * non-null, which both callers ensure.
	 */
	private void setUserAccount() {
		// Only coaches get the right title action. When a coach already has a club, the icon is
		// made transparent and the text switches to "update"; otherwise the action stays as "add".
		if (Constant.USER_ROLE_COACH.equals(mUserAccount.role)) {
    		mComTitleView.getRightView().setVisibility(View.VISIBLE);
    		if (!TextUtils.isEmpty(mUserAccount.club)) {
    			mComTitleView.setOnRightImage(R.color.color_transparent);
    			mComTitleView.setRightText(R.string.fl_club_update);
    		}
		}
		
		// autoRefresh makes the frame call the handler's onRefreshBegin, which runs loadClub. It
		// is posted with a 100 ms delay instead of being called in place.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root keeps no layout params from the container.
        return inflater.inflate(R.layout.fragment_club, null);
    }
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mComTitleView = (ComTitleView) view.findViewById(R.id.main_title);
    	// Hidden until setUserAccount knows the role; only coaches see it.
    	mComTitleView.getRightView().setVisibility(View.GONE);
		mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An account with no club goes to the add screen, otherwise to the update screen.
            	// Both report back with REQUEST_UPDATE.
            	if (TextUtils.isEmpty(mUserAccount.club)) {
            		addClub();
            	} else {
            		updateClub();
            	}
            }
        });
		
		view_search = view.findViewById(R.id.view_search);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		// Inflated on its own and attached as a list header only once the user's club has loaded,
		// so the recommended-club list shows without it.
		head_view = LayoutInflater.from(getActivity()).inflate(R.layout.view_club_head, null);
		iv_logo = (ImageView)head_view.findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The logo can only be tapped once the header is in the list, which happens after
            	// setClub has stored the club that upload needs.
            	addPic();
            }
        });
        btn_attention = (Button)head_view.findViewById(R.id.btn_attention);
        tv_club_name = (TextView)head_view.findViewById(R.id.tv_club_name);
        tv_club_info = (TextView)head_view.findViewById(R.id.tv_club_info);
        rb_r_dynamic = (RadioButton)head_view.findViewById(R.id.r_dynamic);
        rb_r_team = (RadioButton)head_view.findViewById(R.id.r_team);
        rb_r_sponsor = (RadioButton)head_view.findViewById(R.id.r_sponsor);
        rb_r_dynamic.setOnClickListener(this);
        rb_r_team.setOnClickListener(this);
        rb_r_sponsor.setOnClickListener(this);
        pb = (ProgressBar)view.findViewById(R.id.pb);
        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        // Ties the stored last-update time to this fragment.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	loadClub();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Pull settings: the pull meets a resistance of 1.7, and the refresh point is 1.2 times
        // the header height. With setPullToRefresh(false) the refresh starts on release, and the
        // header stays visible while it runs.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Only the moments tab is paged; the club, team and sponsor lists load in one
				// request.
				if (index == 1) {
					mPageNo++;
					loadDynamic(true);
				}
			}
		});  
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override  
              public void onItemClick(AdapterView<?> parent, View view,
                      int position, long id) {
            	  // parent.getAdapter() is what the ListView wraps around the header when one
            	  // exists, so position already counts the header and getItem returns the tapped
            	  // row.
            	  if (index == 0) {//click club
	            	  ClubEntity.Club club = (ClubEntity.Club) parent.getAdapter().getItem(position);
	            	  Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
	            	  intent.putExtra(ClubEntity.class.getSimpleName(), club);
	            	  startActivity(intent);
            	  } else if(index == 1) {//click dynamic
            		  ThemeEntity themeEntity = (ThemeEntity) parent.getAdapter().getItem(position);
            		  Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
	            	  intent.putExtra(ThemeEntity.class.getSimpleName(), themeEntity);
	            	  startActivity(intent);
            	  } else if(index == 2) {//click team
            		  TeamUserEntity.TeamUser teamUser = (TeamUserEntity.TeamUser) parent.getAdapter().getItem(position);
            		  // Team rows open a detail screen by role. Rows whose role is neither trainee
            		  // nor coach do nothing on tap.
            		  if (teamUser.role.equals(Constant.USER_ROLE_TRAINEE)) {
            			  Intent intent = new Intent(getActivity(), TeamUserDetailActivity.class);
            			  intent.putExtra(TeamUserEntity.class.getSimpleName(), teamUser);
            			  startActivity(intent);
            		  } else if (teamUser.role.equals(Constant.USER_ROLE_COACH)) {
            			  Intent intent = new Intent(getActivity(), CoachDetailActivity.class);
                    	  // The coach screen gets a Coach built from the team row, carrying only
                    	  // the phone and head picture.
                    	  CoachEntity coachEntity = new CoachEntity();
                    	  CoachEntity.Coach coach = coachEntity.new Coach();
                    	  coach.phone = teamUser.phone;
                 	  	  coach.headpicurl = teamUser.headpicurl;
                    	  intent.putExtra(CoachEntity.Coach.class.getSimpleName(), coach);
                    	  startActivity(intent);
            		  }
            	  }
              }
        });
	}
	
	private void updateClub() {
		Intent intent = new Intent(getActivity(), UpdateClubActivity.class);
		// Passes the club last shown in the header; it is null if no club has loaded yet.
		intent.putExtra(IntentConfig.INTENT_VALUE, club);
		startActivityForResult(intent, REQUEST_UPDATE);
	}

	private void addPic() {
		// Only the no-argument granted callback continues to the picker; denial and rationale do
		// nothing, so the tap is silently ignored.
		PermissionUtil.getInstance().request(getActivity(), new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
			@Override
			public void onPermissionGranted(String... permission) {

			}

			@Override
			public void onPermissionGranted() {
				changeLogo();
			}

			@Override
			public void onPermissionDenied(String... permission) {
			}

			@Override
			public void onRationalShow(String... permission) {
			}
		});
	}

	private void changeLogo() {
		// A random UUID name gives each crop a fresh file in the app's image directory, e.g. "<img
		// dir>/<uuid>.jpg".
		out_path = LocalFileControl.getInstance(getActivity()).getIMGPath() + File.separator + UUID.randomUUID().toString() + ".jpg";
		PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
		// One photo only, since onActivityResult reads just the first selected path. Camera
		// capture and GIFs are offered in the picker.
		intent.setPhotoCount(1);
		intent.setShowCamera(true);
		intent.setShowGif(true);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	private void loadClub() {
		// Users without a club get the recommended list; otherwise their own club is loaded by
		// phone and club id.
		if (TextUtils.isEmpty(mUserAccount.club)) {
			loadRecommendClubs();
		} else {
			// The search bar belongs to the recommended-list mode only.
			view_search.setVisibility(View.GONE);
			ClubManager manager = new ClubManager();
	    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClubEntity>() {
	
	            @Override
	            public void OnStart() {
	            	
	            }
	
	            @Override
	            public void OnError(String error, int code) {
	            	// Clears the pull header here only when an error text is given.
	            	if (!TextUtils.isEmpty(error)) {
	            		mPtrFrame.refreshComplete();
	            	}
	            }
	
	            @Override
	            public void OnSucceed() {
	
	            }
	
	            @Override
	            public void OnEnd(ClubEntity result) {
	            	mPtrFrame.refreshComplete();
	                // The reply is accepted only when its code equals "0000"; any other reply
	                // empties the list.
	                if (result != null && "0000".equals(result.code)) {
	                	// The header count guard keeps repeated refreshes from adding the header a
	                	// second time.
	                	if (mListView.getHeaderViewsCount() < 1) {
	                		mListView.addHeaderView(head_view, null, false);
	                	}
	                	// The old adapter is dropped before the header is refilled. Clicking the
	                	// moments tab then sets index to 1 and loads page 1, so moments are the
	                	// default tab after every refresh.
	                	mListView.setAdapter(null);
	                	setClub(result.club);
	                	rb_r_dynamic.performClick();
	                } else {
	                	mListView.setAdapter(null);
	                }
	            }
	        });
			manager.loadClubById(mUserAccount.phone, mUserAccount.club);
		}
    }
	
	private void loadRecommendClubs() {
    	view_search.setVisibility(View.VISIBLE);
    	// Set before the request so item clicks open club details and load-more does nothing while
    	// the list shows clubs.
    	index = 0;
    	ClubManager manager = new ClubManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClubEntity>() {

            @Override
            public void OnStart() {
            	
            }

            @Override
            public void OnError(String error, int code) {
            	if (!TextUtils.isEmpty(error)) {
            		mPtrFrame.refreshComplete();
            	}
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(ClubEntity result) {
            	mPtrFrame.refreshComplete();
                // Besides the "0000" code, a null clubs list also counts as no result and clears
                // the list.
                if (result != null && "0000".equals(result.code) && result.clubs != null) {
                	setupView(result);
                } else {
                	mListView.setAdapter(null);
                }
            }
        });
    	// Recommended clubs are keyed by the phone of the cached UserEntity, not the account
    	// object.
    	UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
		manager.loadRecommendClubs(user.phone);
    }

	
	private void setupView(ClubEntity result) {
		// Replaces the club list and rebuilds its adapter. Recommended and searched clubs both go
		// through here.
		mClubList = result.clubs;
        setClubList();
	}
	
	private void setClub(ClubEntity.Club club) {
		this.club = club;
		String logourl = club.logourl;
		if (!TextUtils.isEmpty(logourl)) {
			Glide.with(getActivity())
			.load(logourl)
			.into(iv_logo);
		}
    	// The club name always comes Base64-encoded and is decoded into a String with the
    	// platform's default charset; e.g. "SGk=" would show as "Hi".
    	tv_club_name.setText(new String(Base64.decode(club.name)));
    	String description = club.description;
    	// An empty description shows a placeholder string; only a non-empty one is Base64-decoded.
    	if (TextUtils.isEmpty(description)) {
    		description = getString(R.string.fl_no_description);
    	} else {
    		description = new String(Base64.decode(description));
    	}
    	tv_club_info.setText(description);
	}
	
	private void setClubList() {
		// A new adapter is built each time. Both its focus and unfocus callbacks end by reloading
		// the recommended list, so the buttons reflect the server state.
		mClubAdapter = new ClubAdapter(getActivity(), mClubList);
        mListView.setAdapter(mClubAdapter);
        mClubAdapter.setOnFocusListener(new ClubAdapter.OnFocusListener() {
			
			@Override
			public void focus(ClubEntity.Club club) {
				focusClub(club);
			}

			@Override
			public void unfocus(ClubEntity.Club club) {
				unfocusClub(club);
			}
		});
	}
	
	private void addClub() {
    	Intent intent = new Intent(getActivity(), AddClubActivity.class);
    	startActivityForResult(intent, REQUEST_UPDATE);
    }
	
	/**
	 * Fetches the account under a blocking dialog, caches it under the key read in
	 * onActivityResult's caller, and re-runs setUserAccount, which also refreshes the list. It
	 * runs on first start without a cache and after any REQUEST_UPDATE result.
	 */
	private void loadUserAccount() {
		UserAccountManager manager = new UserAccountManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>() {

            @Override
            public void OnStart() {
            	UIHelper.showDialog(getActivity());
            }

            @Override
            public void OnError(String error, int code) {
            	if (!TextUtils.isEmpty(error)) {
            		// Dismisses the dialog here only when an error text is given.
            		UIHelper.dismissDialog();
            	}
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(UserAccountEntity result) {
            	UIHelper.dismissDialog();
                // A null reply leaves mUserAccount as it was, and setUserAccount is not called.
                if (result != null) {
                	AppContext.getInstance().saveObject(result.UserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
                	mUserAccount = result.UserAccount;
                	setUserAccount();
                }
            }
        });
    	UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
		manager.getUserAccount(user.phone);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			toSearch();
			break;
		case R.id.r_dynamic:
			// index is set before the request goes out, so a late reply from another tab fails its
			// index check and is dropped. The page resets to 1 so the moment list is replaced, not
			// appended.
			index = 1;
			mPageNo = 1;
			loadDynamic(false);
			break;
		case R.id.r_team:
			index = 2;
			// Team and sponsor tabs clear the list in OnStart and do not page.
			loadTeam();
			break;
		case R.id.r_sponsor:
			index = 3;
			loadSponsor();
			break;
		}
	}
	
	private void toSearch() {
		Intent intent = new Intent(getActivity(), SearchClubActivity.class);
    	startActivityForResult(intent, REQUEST_UPDATE);
	}
	
	/**
	 * loadmore=false replaces the moment list with page mPageNo; loadmore=true appends the next
	 * page and depends on an earlier first-page load having created mMomentList and
	 * mMomentAdapter.
	 */
	private void loadDynamic(final boolean loadmore) {
    	MomentClubManager manager = new MomentClubManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<MomentEntity>() {

            @Override
            public void OnStart() {
            	pb.setVisibility(View.VISIBLE);
            	// A load-more keeps the moments already shown.
            	if (!loadmore) {
            		mListView.setAdapter(null);
            	}
            }

            @Override
            public void OnError(String error, int code) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(MomentEntity result) {
            	// The reply of a tab the user has left is dropped.
            	if (index != 1) {
            		return;
            	}
            	// The progress bar is hidden only here, once a reply for the moments tab arrives.
            	pb.setVisibility(View.GONE);
                setupMomentView(result, loadmore);
            }
        });
		// Moments are requested by page number and the account's club id.
		manager.loadMomentByClubId(mPageNo, mUserAccount.club);
    }
	
	private void setupMomentView(MomentEntity result, boolean loadMore) {
		if (result != null && result.themes != null) {
			// Moments use a transparent divider with a height of divider_height_10; team and
			// sponsor lists set a line-coloured, 1-height divider instead.
			mListView.setDivider(new ColorDrawable(0));
        	mListView.setDividerHeight((int)getResources().getDimension(R.dimen.divider_height_10));
			List<ThemeEntity> moments = result.themes.resultList;
			if (moments != null) {
	            if (loadMore) {
	            	// Appends in place and notifies the existing adapter, so the list keeps its
	            	// scroll position.
	            	mMomentList.addAll(moments);
	            	mMomentAdapter.notifyDataSetChanged();
	            } else {
	            	// A first page replaces the list and gets a new adapter carrying the photo and
	            	// delete callbacks.
	            	mMomentList = moments;
	            	mMomentAdapter = new MomentAdapter(getActivity(), mMomentList);
	            	
	            	mMomentAdapter.setOnPhotoViewClickListener(new MomentAdapter.OnPhotoViewClickListener() {
						
						@Override
						public void photoClick(PhotoView photoView, String[] urls) {
							Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
	        				// The image URLs go to the photo viewer under the "urls" extra.
	        				intent.putExtra("urls", urls);
	        				startActivity(intent);
						}

						@Override
						public void delete(final ThemeEntity themeEntity) {
							// Deletion needs confirmation first; Cancel only closes the dialog.
							new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.fl_delete_tips)
		                    .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	deleteTheme(themeEntity);
		                        }
		                    }).setNegativeButton(R.string.fl_cancel, null).create().show();
						}
					});
	            	
	            	mListView.setAdapter(mMomentAdapter);
	            }
	            
	            // A full page of 10 keeps load-more enabled. For example, a first page of 10
	            // moments lets the next scroll request page 2; a page of 7 stops paging. A missing
	            // list or reply also stops paging.
	            if (moments.size() < 10) {
	            	mListView.setHasMore(false);
	            } else {
	            	mListView.setHasMore(true);
	            }
			} else {
				mListView.setHasMore(false);
			}
        } else {
        	mListView.setHasMore(false);
        }
	}
	
	/**
	 * Deletes a moment by id under a blocking dialog. On a "0000" reply it clicks the moments tab
	 * again, which reloads page 1 instead of removing the row locally.
	 */
	private void deleteTheme(ThemeEntity themeEntity) {
		DeleteThemeManager manager = new DeleteThemeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnStart() {
				UIHelper.showDialog(getActivity());
			}
			
			@Override
			public void OnError(String error, int code) {
				if (!TextUtils.isEmpty(error)) {
            		UIHelper.dismissDialog();
            		// Shows the error text as a toast, alongside dismissing the dialog, when one
            		// is given.
            		UIHelper.showToast(getContext(), error);
            	}
			}
			
			@Override
			public void OnEnd(BaseEntity result) {
				UIHelper.dismissDialog();
				if (result != null && "0000".equals(result.code)) {
					rb_r_dynamic.performClick();
				} else {
					UIHelper.showToast(getActivity(), R.string.fl_delete_fail);
				}
			}
		});
		manager.deleteThemeById(themeEntity.id);
	}
	
	/**
	 * Loads all team members of the account's club in one request and turns off load-more.
	 */
	private void loadTeam() {
    	TeamUserManager manager = new TeamUserManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<TeamUserEntity>() {

            @Override
            public void OnStart() {
            	pb.setVisibility(View.VISIBLE);
            	mListView.setAdapter(null);
            }

            @Override
            public void OnError(String error, int code) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(TeamUserEntity result) {
            	// Stale replies are dropped without hiding the progress bar; the tab that is now
            	// active hides it when its own reply arrives.
            	if (index != 2) {
            		return;
            	}
            	pb.setVisibility(View.GONE);
                if (result != null) {
                	mListView.setHasMore(false);
                	// Team rows use a divider in color_line with a height of divider_height_1.
                	mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_line)));
                	mListView.setDividerHeight((int)getResources().getDimension(R.dimen.divider_height_1));
                	List<TeamUserEntity.TeamUser> teamUsers = result.users;
                	TeamAdapter adapter = new TeamAdapter(getActivity(), teamUsers);
                	mListView.setAdapter(adapter);
                } else {
                	mListView.setHasMore(false);
                }
            }
        });
		manager.loadTeamUser(mUserAccount.club);
    }
	
	/**
	 * Loads the club's sponsors in one request. Unlike the team tab, it needs a "0000" code before
	 * showing them.
	 */
	private void loadSponsor() {
    	SponsorManager manager = new SponsorManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<SponsorEntity>() {

            @Override
            public void OnStart() {
            	pb.setVisibility(View.VISIBLE);
            	mListView.setAdapter(null);
            }

            @Override
            public void OnError(String error, int code) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(SponsorEntity result) {
            	// Stale replies are dropped, as in the other tabs.
            	if (index != 3) {
            		return;
            	}
            	pb.setVisibility(View.GONE);
                if (result != null && "0000".equals(result.code)) {
                	mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_line)));
                	mListView.setDividerHeight((int)getResources().getDimension(R.dimen.divider_height_1));
                	mListView.setHasMore(false);
                	List<SponsorEntity.Sponsor> sponsors = result.sponsors;
                	SponsorAdapter adapter = new SponsorAdapter(getActivity(), sponsors);
                	mListView.setAdapter(adapter);
                } else {
                	mListView.setHasMore(false);
                }
            }
        });
		manager.loadSponsors(mUserAccount.club);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled pickers, crops and edits change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Last step of the logo chain: the crop wrote to out_path, which is now uploaded.
			case Crop.REQUEST_CROP:
				upload(out_path);
				break;
			// Add, update and search all return here. Reloading the account picks up a newly
			// created or joined club and re-runs setUserAccount.
			case REQUEST_UPDATE:
				loadUserAccount();
				break;
			case REQUEST_CODE:
				if(data != null){
					// Takes the first selected path; the picker was limited to one photo.
					ArrayList<String> photos = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
					String path = photos.get(0);
					Uri uri_input = Uri.parse("file://" + path);
					Uri uri_output = Uri.parse("file://" + out_path);
					// Crops the picked file to a square at out_path. Passing this fragment sends
					// the crop result back to this onActivityResult.
					Crop.of(uri_input, uri_output).asSquare().start(getActivity(), this);
				}
				break;
			}
		}
	}
	
	/**
	 * Loads a sampled bitmap from the cropped file and uploads it Base64-encoded for the current
	 * club's id.
	 */
	private void upload(String path) {
		ImageFile imgFile = new ImageFile(path);
		final Bitmap bitmap = imgFile.getBitmapSample();
		String base64_bmp = ImageUtil.getBase64Image(bitmap);
		UploadClubImageManager manager = new UploadClubImageManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ImageURL>() {
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnStart() {
				UIHelper.showDialog(getActivity());
			}
			
			@Override
			public void OnError(String error, int code) {
				if (!TextUtils.isEmpty(error)) {
            		UIHelper.dismissDialog();
            		UIHelper.showToast(getActivity(), error);
            	}
			}
			
			@Override
			public void OnEnd(ImageURL result) {
				UIHelper.dismissDialog();
				if (result != null && "0000".equals(result.code)) {
					// On a "0000" reply, the local bitmap is shown straight away without reloading
					// the logo URL.
					iv_logo.setImageBitmap(bitmap);
					UIHelper.showToast(getActivity(), R.string.fl_modify_ok);
				} else {
					// Any other reply, including null, shows the upload-failure toast.
					UIHelper.showToast(getActivity(), R.string.fl_upload_fail);
				}
			}
		});
		manager.upload(club.id, base64_bmp);
	}
	
	/**
	 * Searches all clubs matching key for the cached user's phone and shows them through
	 * setupView, like the recommended list.
	 */
	private void toSearch(String key) {
    	ClubManager manager = new ClubManager();
    	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClubEntity>() {

            @Override
            public void OnStart() {
            	
            }

            @Override
            public void OnError(String error, int code) {
            	if (!TextUtils.isEmpty(error)) {
            		mPtrFrame.refreshComplete();
            	}
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(ClubEntity result) {
            	// Clears the pull header on every reply and empties the list unless the code
            	// equals "0000".
            	mPtrFrame.refreshComplete();
                if (result != null && "0000".equals(result.code)) {
                	setupView(result);
                } else {
                	mListView.setAdapter(null);
                }
            }
        });
    	UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
		manager.loadAllClub(user.phone, key);
    }

	/**
	 * Focuses a club for the cached user. On "0000" it reloads the recommended list; a non-null
	 * reply with another code shows the server's message, and a null reply shows a generic
	 * failure.
	 */
	private void focusClub(final ClubEntity.Club club) {
		FocusManager manager = new FocusManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
            	UIHelper.showDialog(getActivity());
            }

            @Override
            public void OnError(String error, int code) {
            	if (!TextUtils.isEmpty(error)) {
            		UIHelper.dismissDialog();
            		// Shows the error text as a toast, alongside dismissing the dialog, when one
            		// is given.
            		UIHelper.showToast(getActivity(), error);
            	}
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity result) {
            	UIHelper.dismissDialog();
                if (result != null) {
                	if ("0000".equals(result.code)) {
                		UIHelper.showToast(getActivity(), R.string.fl_focus_ok);
                		loadRecommendClubs();
                	} else {
                		UIHelper.showToast(getActivity(), result.message);
                	}
                } else {
                	UIHelper.showToast(getActivity(), R.string.fl_focus_fail);
                }
            }
        });
		UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
		manager.focusClub(userEntity.phone, club.id);
	}
	
	/**
	 * Unfocusing asks for confirmation first. The request, and the same reply handling as
	 * focusClub, run only on OK.
	 */
	private void unfocusClub(final ClubEntity.Club club) {
    	new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.fl_unfocus_tips)
        .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	UnFocusManager manager = new UnFocusManager();
            	manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                    @Override
                    public void OnStart() {
                    	UIHelper.showDialog(getActivity());
                    }

                    @Override
                    public void OnError(String error, int code) {
                    	if (!TextUtils.isEmpty(error)) {
                    		UIHelper.dismissDialog();
                    		UIHelper.showToast(getActivity(), error);
                    	}
                    }

                    @Override
                    public void OnSucceed() {

                    }

                    @Override
                    public void OnEnd(BaseEntity result) {
                    	UIHelper.dismissDialog();
                        if (result != null) {
                        	if ("0000".equals(result.code)) {
                        		UIHelper.showToast(getActivity(), R.string.fl_unfocus_ok);
                        		// A "0000" reply reloads the recommended list so the club's button
                        		// reflects the new state.
                        		loadRecommendClubs();
                        	} else {
                        		UIHelper.showToast(getActivity(), result.message);
                        	}
                        } else {
                        	// A null reply shows the generic unfocus-failure toast.
                        	UIHelper.showToast(getActivity(), R.string.fl_unfocus_fail);
                        }
                    }
                });
            	UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
            	manager.unfocusClub(userEntity.phone, club.id);
            }
        }).setNegativeButton(R.string.fl_cancel, null).create().show();
	}
}
