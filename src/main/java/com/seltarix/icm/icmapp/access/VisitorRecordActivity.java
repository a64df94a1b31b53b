/*
 * Shows a user's visitor records and car records as two server-paged lists, each with its own data
 * list, adapter, header view, handler and first-load flag. Intent extras "CARPOWER" and
 * "visitorPower" choose the layout: when both are "1", a radio group switches between the two
 * panels; otherwise a title names the single list that is loaded. Each fetch posts a JSON request
 * whose start offset is the current list size, then appends the returned page and updates footer
 * and empty-state views. Pull-to-refresh clears a list and refetches from zero, load-more appends,
 * and rows open detail screens with the record serialized into a Bundle.
 */
package com.seltarix.icm.icmapp.access;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.BaseActivity;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.control.scrollview.LoadingMoreListView;
import com.seltarix.icm.icmapp.entity.req.CarRecordReq;
import com.seltarix.icm.icmapp.entity.req.VistorRecordInfoRep;
import com.seltarix.icm.icmapp.entity.req.VistorRecordRep;
import com.seltarix.icm.icmapp.entity.req.VistorRecordReq;
import com.seltarix.icm.icmapp.entity.resp.RecordCarRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 访客记录
 *
 */
public class VisitorRecordActivity extends BaseActivity implements LoadingMoreListView.IXListViewListener {
	private ImageView btnBack;
	// 人行为
	private RadioGroup radiogroup_parent;
	private RadioButton radio_person_invite;
	private RadioButton radio_car_invite;

	private LoadingMoreListView myListView;// 访客
	private TextView tv_nodata;
	private View mHeaderView;// 放在listview的headerview 用来占位
	/**
	 * Wraps data by reference, so every change to data is followed by notifyDataSetChanged on this
	 * adapter.
	 */
	private RecordVisitorAdapter adapter;
	/**
	 * Rows requested per page, sent as text; the footer checks in the callbacks compare against a
	 * separate literal 10 that has the same value.
	 */
	private int pageSize = 10;
	/**
	 * Visitor rows loaded so far; its size is also the STARTNO offset of the next request, so
	 * clearing it makes the next fetch start from 0.
	 */
	private ArrayList<VistorRecordInfoRep> data = new ArrayList<>();
	/**
	 * True only before the first pull refresh or load-more of the visitor list; while true,
	 * requests show the progress dialog and a non-empty result makes mHeaderView visible. Nothing
	 * shown sets it back to true, so later tab switches also run without the dialog.
	 */
	private boolean flag = true;
	// 车辆
	private LoadingMoreListView listview_car_record;
	private RecordCarAdapter recordCarAdapter;
	private RelativeLayout rl_visitor;
	private RelativeLayout rl_car;
	private TextView tv_car_nodata;
	private View mHeaderViewCar;// 放在listview的headerview 用来占位
	private ArrayList<RecordCarRsp> dataCar = new ArrayList<>();
	/**
	 * Post the delayed pull actions, one per list; they are created at the end of onCreate, before
	 * any pull gesture can reach onRefresh or onLoadMore.
	 */
	private Handler mHandler;
	private Handler mCarHandler;
	/**
	 * Car-list counterpart of flag, with the same meaning for the dialog and mHeaderViewCar.
	 */
	private boolean flagCar = true;

	private TextView header_white_title;// nav中间标题
	/**
	 * A single dialog field used by both lists; each first-load request replaces it, and a
	 * callback hides whichever dialog the field holds when the response arrives.
	 */
	private ICMProgressDialog m_pDialog;
	/**
	 * Permission flags read from the Intent; only the string "1" counts as granted, and a missing
	 * extra leaves the field null, which matches no check.
	 */
	private String CARPOWER = "";
	private String visitorPower = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_record);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);
		}
		CARPOWER = getIntent().getStringExtra("CARPOWER");
		visitorPower = getIntent().getStringExtra("visitorPower");
		// Headers are inflated hidden before init() runs, because init() passes these views to
		// addHeaderView; they become visible only after a first load returns rows.
		mHeaderView = View.inflate(this, R.layout.header_view_visitor_record, null);
		mHeaderView.setVisibility(View.GONE);
		mHeaderViewCar = View.inflate(this, R.layout.header_view_visitor_record, null);
		mHeaderViewCar.setVisibility(View.GONE);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		radiogroup_parent = (RadioGroup) findViewById(R.id.radiogroup_parent);
		radio_person_invite = (RadioButton) findViewById(R.id.radio_person_invite);
		radio_car_invite = (RadioButton) findViewById(R.id.radio_car_invite);
		rl_visitor = (RelativeLayout) findViewById(R.id.rl_visitor);
		rl_car = (RelativeLayout) findViewById(R.id.rl_car);
		tv_car_nodata = (TextView) findViewById(R.id.tv_car_nodata);
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		// init() must run before any fetch, since the fetch callbacks use the list views and
		// adapters it sets up.
		init();
		// Both permissions show the radio group with the visitor panel and load visitors first. In
		// the else branch at most one of the two checks can be true, so only one list loads. With
		// neither permission, nothing is requested.
		if ("1".equals(CARPOWER) && "1".equals(visitorPower)) {
			radio_person_invite.setText(getResources().getString(R.string.string_visitor_record));
			radio_car_invite.setText(getResources().getString(R.string.string_car_record));
			header_white_title.setVisibility(View.GONE);
			radiogroup_parent.setVisibility(View.VISIBLE);
			rl_visitor.setVisibility(View.VISIBLE);
			getVisitorRecord();
		} else {
			radiogroup_parent.setVisibility(View.GONE);
			header_white_title.setVisibility(View.VISIBLE);
			if ("1".equals(CARPOWER)) {//车辆
				header_white_title.setText(getResources().getString(R.string.string_car_record));
				rl_car.setVisibility(View.VISIBLE);
				rl_visitor.setVisibility(View.GONE);
				getCarRecord();
			}
			if ("1".equals(visitorPower)) {//访客
				header_white_title.setText(getResources().getString(R.string.string_visitor_record));
				rl_car.setVisibility(View.GONE);
				getVisitorRecord();
			}
		}
		mHandler = new Handler();
		mCarHandler = new Handler();
		btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
		// 访客
		radio_person_invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing first resets the offset to 0, so switching to this tab reloads the
                // visitor list from its first page instead of appending to old rows.
                data.clear();
                adapter.notifyDataSetChanged();
                rl_car.setVisibility(View.GONE);
                rl_visitor.setVisibility(View.VISIBLE);
                radio_person_invite.setTextColor(getResources().getColor(R.color.color_d31625));
                radio_car_invite.setTextColor(getResources().getColor(R.color.color_cfcfcf));
                getVisitorRecord();
            }
        });
		// 车辆
		radio_car_invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same reset for the car list: the cleared dataCar makes startNo 0, and the
                // selected tab's text takes the highlight colour.
                dataCar.clear();
                recordCarAdapter.notifyDataSetChanged();
                rl_car.setVisibility(View.VISIBLE);
                rl_visitor.setVisibility(View.GONE);
                radio_person_invite.setTextColor(getResources().getColor(R.color.color_cfcfcf));
                radio_car_invite.setTextColor(getResources().getColor(R.color.color_d31625));
                getCarRecord();
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void init() {
		myListView = (LoadingMoreListView) findViewById(R.id.listview_visitor_record);
		listview_car_record = (LoadingMoreListView) findViewById(R.id.listview_car_record);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_car_nodata = (TextView) findViewById(R.id.tv_car_nodata);
		// Headers are added before setAdapter, which older Android versions require. The list then
		// wraps the adapter in a HeaderViewListAdapter, which the click handlers below depend on.
		myListView.addHeaderView(mHeaderView);
		myListView.setPullLoadEnable(true);
		myListView.setPullRefreshEnable(true);
		// The activity receives refresh and load-more events for both lists; onRefresh and
		// onLoadMore pick the list by which panel is visible.
		myListView.setXListViewListener(this);
		listview_car_record.addHeaderView(mHeaderViewCar);
		listview_car_record.setPullLoadEnable(true);
		listview_car_record.setPullRefreshEnable(true);
		listview_car_record.setXListViewListener(this);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are treated as header rows, one of them being mHeaderView, so
                // data starts at position 2. For example, position 5 maps to index 3, and the
                // count check ignores positions past the last data row.
                if (position > 1) {
                    // getAdapter() returns the header wrapper rather than the visitor adapter
                    // itself, so the visitor adapter is unwrapped to index its rows directly.
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter) myListView.getAdapter();
                    RecordVisitorAdapter recordVisitorAdapter = (RecordVisitorAdapter) adapter.getWrappedAdapter();
                    int count = recordVisitorAdapter.getCount();
                    int nowItemNum = position - 2;
                    if (nowItemNum < count) {
                        VistorRecordInfoRep obj = (VistorRecordInfoRep) recordVisitorAdapter.getItem(nowItemNum);
                        Intent intent = new Intent(VisitorRecordActivity.this,
                                RecordDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        // This packs the record the same way as the row's detail button in
                        // RecordVisitorAdapter: serialized under "VistorRecordInfoRep" inside a
                        // Bundle stored as the "bundle" extra.
                        mBundle.putSerializable("VistorRecordInfoRep", obj);
                        intent.putExtra("bundle", mBundle);
                        startActivity(intent);
                    }
                }
            }
        });

		listview_car_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as the visitor list: position 2 is car record 0.
                if (position > 1) {
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter) listview_car_record.getAdapter();
                    RecordCarAdapter recordCarAdapter = (RecordCarAdapter) adapter.getWrappedAdapter();
                    int count = recordCarAdapter.getCount();
                    int nowItemNum = position - 2;
                    if (nowItemNum < count) {
                        RecordCarRsp obj = (RecordCarRsp) recordCarAdapter.getItem(nowItemNum);
                        Intent intent = new Intent(VisitorRecordActivity.this, CarRecordDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("RecordCarRsp", obj);
                        intent.putExtra("bundle", mBundle);
                        startActivity(intent);
                    }
                }
            }
        });
		// The adapters hold the activity's own lists, which is why the callbacks add to data and
		// dataCar and then notify.
		adapter = new RecordVisitorAdapter(this, data);
		myListView.setAdapter(adapter);
		recordCarAdapter = new RecordCarAdapter(this, dataCar);
		listview_car_record.setAdapter(recordCarAdapter);
	}

	/**
	 * 访客记录
	 */
	public void getVisitorRecord() {
		// Builds a page request for the account and organization ids held by HBApplication.
		// PAGESIZE is 10 and STARTNO equals the rows already loaded, so with 20 rows shown the
		// next request starts at offset 20.
		VistorRecordReq req = new VistorRecordReq();
		req.setACCID(HBApplication.getAccId());
		req.setORGID(HBApplication.getOrgId());
		req.setPAGESIZE(pageSize + "");
		if (data != null) {
			req.setSTARTNO(data.size() + "");
		}
		req.setQRCTYPE("1");
		// The blocking dialog appears only for first loads; pull actions rely on the list's own
		// indicators instead.
		if (flag) {
			m_pDialog = new ICMProgressDialog(this, getString(R.string.lable_loading));
			m_pDialog.setCancelable(true);
			m_pDialog.show();
		}
		Gson gson = new Gson();
		String reqParam = gson.toJson(req);
		// Posts the JSON to the base URL plus the path configured under "visitorRecord". The
		// callback hides the dialog only when flag is true, which is the case in which it was
		// shown.
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "visitorRecord"), reqParam, new HttpCallBack<VistorRecordRep>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, VistorRecordRep response) {
                if (flag) {
                    m_pDialog.hide();
                }
                if (response != null) {
                    // Only the expected return code counts as success. Any other code shows RETMSG
                    // as a toast, and the adapter is still notified.
                    if (response.getRETCODE().equals("AAAAAAA")) {
                        List<VistorRecordInfoRep> list = response.getLIST();
                        if (list != null && list.size() > 0) {
                            // On a first load, a non-empty page reveals the header and leaves the
                            // footer decision to the end of the callback. On later loads, a page
                            // under 10 rows sets footer data to true and a full page sets it to
                            // false.
                            if (flag) {
                                mHeaderView.setVisibility(View.VISIBLE);
                            } else if (null != list && list.size() < 10) {
                                myListView.setFooterData(true);
                            } else {
                                myListView.setFooterData(false);
                            }
                            data.addAll(response.getLIST());
                            myListView.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        } else {
                            // An empty first load hides the list and shows the no-data text. An
                            // empty later page only sets footer data to true and keeps the rows
                            // already shown.
                            if (flag) {
                                myListView.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                            } else {
                                myListView.setFooterData(true);
                            }
                        }
                    } else {
                        ToastUtil.showToast(VisitorRecordActivity.this, response.getRETMSG());
                    }
                    adapter.notifyDataSetChanged();
                    // The first-load footer decision uses the total row count: for example, 7 rows
                    // gives true, and 10 or more gives false.
                    if (flag) {
                        if (data != null && data.size() < 10) {
                            myListView.setFooterData(true);
                        } else {
                            myListView.setFooterData(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, VistorRecordRep errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                if (flag) {
                    m_pDialog.hide();
                }
                if (null != throwable) {
                    ToastUtil.showToast(VisitorRecordActivity.this, throwable.getLocalizedMessage());
                }
            }

        });
	}

	/**
	 * 车辆记录
	 */
	public void getCarRecord() {
		// The car request carries only the account id, page size and offset; unlike the visitor
		// request, it has no organization or type field.
		CarRecordReq req = new CarRecordReq();
		req.setApplyCustId(HBApplication.getAccId());
		req.setPageSize(pageSize + "");
		if (dataCar != null) {
			req.setStartNo(dataCar.size() + "");
		}
		if (flagCar) {
			m_pDialog = new ICMProgressDialog(this, getString(R.string.lable_loading));
			m_pDialog.setCancelable(true);
			m_pDialog.show();
		}
		Gson gson = new Gson();
		String reqParam = gson.toJson(req);
		// Uses the "carRecordList" path and parses the reply with the same response type as
		// visitor records, reading rows from getRESLIST instead of getLIST.
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "carRecordList"), reqParam, new HttpCallBack<VistorRecordRep>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, VistorRecordRep response) {
                if (flagCar) {
                    m_pDialog.hide();
                }
                if (response != null) {
                    if (response.getRETCODE().equals("AAAAAAA")) {

                        List<RecordCarRsp> list = response.getRESLIST();
                        if (list != null && list.size() > 0) {
                            // The same first-load and later-page rules as the visitor callback,
                            // applied to dataCar, mHeaderViewCar and the car list's footer.
                            if (flagCar) {
                                mHeaderViewCar.setVisibility(View.VISIBLE);
                            } else if (list != null && list.size() < 10) {
                                listview_car_record.setFooterData(true);
                            } else {
                                listview_car_record.setFooterData(false);
                            }
                            dataCar.addAll(response.getRESLIST());

                            listview_car_record.setVisibility(View.VISIBLE);
                            tv_car_nodata.setVisibility(View.GONE);
                        } else {
                            if (flagCar) {
                                listview_car_record.setVisibility(View.GONE);
                                tv_car_nodata.setVisibility(View.VISIBLE);
                            } else {
                                listview_car_record.setFooterData(true);
                            }
                        }
                    } else {
                        ToastUtil.showToast(VisitorRecordActivity.this, response.getRETMSG());
                    }
                    recordCarAdapter.notifyDataSetChanged();
                    // The first-load footer decision for cars uses dataCar's total size, with the
                    // same threshold of 10.
                    if (flagCar) {
                        if (dataCar != null && dataCar.size() < 10) {
                            listview_car_record.setFooterData(true);
                        } else {
                            listview_car_record.setFooterData(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, VistorRecordRep errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                if (flagCar) {
                    m_pDialog.hide();
                }
                if (null != throwable) {
                    ToastUtil.showToast(VisitorRecordActivity.this, throwable.getLocalizedMessage());
                }
            }

        });
	}

	@Override
	public void onRefresh() {
		// Only the visible panel is refreshed; if neither panel is visible, the pull does nothing.
		if (rl_visitor.getVisibility() == View.VISIBLE) {
			// After a 2-second delay, flag is cleared and the rows are dropped so STARTNO becomes
			// 0, and the first page is requested again without the dialog. onLoad stops the
			// indicators right after the request is sent, not when its response arrives.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flag = false;
                    data.clear();
                    adapter.notifyDataSetChanged();
                    getVisitorRecord();
                    onLoad();
                }
            }, 2000);
		} else if (rl_car.getVisibility() == View.VISIBLE) {
			// Car counterpart: the same delay, reset to offset 0 and immediate stop of the car
			// list's indicators.
			mCarHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flagCar = false;
                    dataCar.clear();
                    recordCarAdapter.notifyDataSetChanged();
                    getCarRecord();
                    onLoadCar();
                }
            }, 2000);
		}
	}

	/**
	 * Loading more appends the next page from the current offset; unlike a refresh it does not
	 * reload from zero.
	 */
	@Override
	public void onLoadMore() {
		// Picks the list by panel visibility. Nothing is cleared, so STARTNO is the current row
		// count, for example 10 after one full page.
		if (rl_visitor.getVisibility() == View.VISIBLE) {
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flag = false;
                    getVisitorRecord();
                    onLoad();
                }
            }, 2000);
		} else if (rl_car.getVisibility() == View.VISIBLE) {
			mCarHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flagCar = false;
                    getCarRecord();
                    onLoadCar();
                }
            }, 2000);
		}
	}

	/**
	 * Ends both the refresh and load-more indicators of the visitor list, and stamps the current
	 * local time as yyyy-MM-dd HH:mm:ss for the refresh label.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		myListView.stopRefresh();
		myListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		myListView.setRefreshTime(format.format(new Date()));
	}

	/**
	 * Same as onLoad, for the car list.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoadCar() {
		listview_car_record.stopRefresh();
		listview_car_record.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listview_car_record.setRefreshTime(format.format(new Date()));
	}

	/**
	 * Binds visitor records into item_visitor_record rows. It reads the list it was given, so rows
	 * appear only after the activity changes that list and notifies.
	 */
	public class RecordVisitorAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<VistorRecordInfoRep> data;

		public RecordVisitorAdapter(Context context, ArrayList<VistorRecordInfoRep> data) {
			super();
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a row is inflated and its ViewHolder stored in the tag only when
			// convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_record, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null entry leaves the recycled row showing whatever it last displayed.
			if (null != data.get(position)) {
				final VistorRecordInfoRep item = data.get(position);
				holder.tv_name.setText(item.getVISITORNAME());
				holder.tv_phone.setText(item.getVISITORPHONE());
				// The listener is reassigned on every bind, so a recycled row opens the record now
				// at this position, not the one it first showed.
				holder.btn_record_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VisitorRecordActivity.this,
                                RecordDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("VistorRecordInfoRep", item);
                        intent.putExtra("bundle", mBundle);
                        startActivity(intent);
                    }
                });
				// A time part shorter than five characters makes the second insert throw. The
				// exception is caught and printed and, like a value of eight characters or fewer,
				// leaves the time views with their previous text.
				try {
					String time = item.getAPPLYTIME();
					// APPLYTIME is split after its eighth character. For a value shaped like
					// YYYYMMDDhhmmss, inserting '-' at 4 then at 7 gives YYYY-MM-DD, and ':' at 2
					// then at 5 gives hh:mm:ss; the second index of each pair already counts the
					// first insertion.
					if (!TextUtils.isEmpty(time) && time.length() > 8) {
						String date1 = time.substring(0, 8);
						String date2 = time.substring(date1.length(), time.length());
						StringBuilder sb1 = new StringBuilder(date1);
						StringBuilder sb2 = new StringBuilder(date2);
						sb1 = sb1.insert(4, "-").insert(7, "-");
						sb2 = sb2.insert(2, ":").insert(5, ":");
						holder.tv_time1.setText(sb1.toString());
						holder.tv_time2.setText(sb2.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so that binding avoids repeated findViewById lookups.
		 */
		public class ViewHolder {
			public View itemView;
			public TextView tv_time1;
			public TextView tv_name;
			public TextView tv_phone;
			public Button btn_record_detail;
			public TextView tv_time2;

			public ViewHolder(View itemView) {
				this.itemView = itemView;
				tv_time1 = (TextView) itemView.findViewById(R.id.tv_time1);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
				btn_record_detail = (Button) itemView.findViewById(R.id.btn_record_detail);
				tv_time2 = (TextView) itemView.findViewById(R.id.tv_time2);
			}
		}
	}

	/**
	 * Same binding as RecordVisitorAdapter, with the same item layout, for car records: visit name
	 * and phone, and createTime split into date and time.
	 */
	public class RecordCarAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<RecordCarRsp> data;

		public RecordCarAdapter(Context context, ArrayList<RecordCarRsp> data) {
			super();
			mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_record, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (null != data.get(position)) {
				final RecordCarRsp item = data.get(position);
				holder.tv_name.setText(item.getVisitName());
				holder.tv_phone.setText(item.getVisitPhone());
				// Rebound on every bind; it opens CarRecordDetailActivity with this position's
				// record under "RecordCarRsp".
				holder.btn_record_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VisitorRecordActivity.this,
                                CarRecordDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("RecordCarRsp", item);
                        intent.putExtra("bundle", mBundle);
                        startActivity(intent);
                    }
                });
				try {
					String time = item.getCreateTime();
					// Same split as in the visitor adapter: characters before index 8 become the
					// dash-separated date and the rest become the colon-separated time.
					if (!TextUtils.isEmpty(time) && time.length() > 8) {
						String date1 = time.substring(0, 8);
						String date2 = time.substring(date1.length(), time.length());
						StringBuilder sb1 = new StringBuilder(date1);
						StringBuilder sb2 = new StringBuilder(date2);
						sb1 = sb1.insert(4, "-").insert(7, "-");
						sb2 = sb2.insert(2, ":").insert(5, ":");
						holder.tv_time1.setText(sb1.toString());
						holder.tv_time2.setText(sb2.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		/**
		 * Holder for the car row views, using the same ids as the visitor holder because both
		 * adapters inflate the same layout.
		 */
		public class ViewHolder {
			public View itemView;
			public TextView tv_time1;
			public TextView tv_name;
			public TextView tv_phone;
			public Button btn_record_detail;
			public TextView tv_time2;

			public ViewHolder(View itemView) {
				this.itemView = itemView;
				tv_time1 = (TextView) itemView.findViewById(R.id.tv_time1);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
				btn_record_detail = (Button) itemView.findViewById(R.id.btn_record_detail);
				tv_time2 = (TextView) itemView.findViewById(R.id.tv_time2);
			}
		}
	}
}
