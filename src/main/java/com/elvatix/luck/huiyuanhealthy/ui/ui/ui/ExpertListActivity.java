/*
 * Shows a searchable, filterable list of experts backed by three HTTP endpoints. On start it reads
 * a member id, a title, a flag and an optional preloaded list from the launching Intent, fetches
 * the expert list when no flag was passed, and always fetches the department list for the filter
 * popup. Three tab-like headers open popups for area (province, then city), department and sort
 * order. Each choice updates one of the shared filter fields address, smid and xtype, then calls
 * SearchExpert with all current filters, whose reply replaces the adapter's list. A Handler shows
 * and hides the progress dialog around each request.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.ExpertListAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.FindDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.ShowProgressDialog;
import com.elvatix.luck.huiyuanhealthy.ui.ui.entity.Model;
import com.elvatix.luck.huiyuanhealthy.ui.ui.entity.Sort;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the three filter headers and as the dismiss listener for every
 * popup it opens, so the field type must record which header opened the current popup before that
 * popup is shown.
 */
public class ExpertListActivity extends Activity implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Context mContext;
    private TextView tv_area, tv_salary, tv_welfare;
    private ImageView iv_a, iv_b, iv_c;
    private LinearLayout ll_area, ll_welfare, ll_salary;
    private ExpertListAdapter adapter;
    private DepartmentAdapter departmentAdapter;
    private ShowProgressDialog dialog;
    private ListView lv;
    /**
     * Province rows from the local database, with a "不限" row (id "0") inserted at index 0 in
     * onCreate; AreaAdapter and the left list of the area popup index into it by position.
     */
    private List<Sort> sorts;
    private FindDB findDB;
    /**
     * What codes mHandler switches on: SHOW_DIALOG opens the progress dialog and CLOSE_DIALOG
     * closes it.
     */
    public final int SHOW_DIALOG = 0;
    public final int CLOSE_DIALOG = 1;
    /**
     * Expert rows shown by adapter; replaced wholesale by each successful response and cleared in
     * place when a search reports no matching data.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Which header opened the current popup: 1 area, 2 department, 3 sort, 0 before any click;
     * onDismiss reads it to restore that header's idle look.
     */
    private int type = 0;
    private EditText input_search;
    private ImageButton left_back;
    /**
     * Member id from the Intent; ExpertList sends it, and it seeds the department filter smid when
     * a title is also passed.
     */
    private String mid = "";
    private ImageView iv_nodata;
    private String keywords = "";
    private String title = "";
    /**
     * The "userInfo" preferences, read only for the session id that SearchExpert sends.
     */
    public SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_list);
        mContext = this;
        ApplicationManager.addActivity(this);
        findDB = new FindDB(mContext);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Either extra may be absent, so mid and title can be null here; Tools.isNull guards the
        // title before use.
        mid = getIntent().getStringExtra("mid");
        title = getIntent().getStringExtra("title");
        // -1 is the default when the extra is missing, and only then is the initial expert list
        // fetched from the server.
        final int flag = getIntent().getIntExtra("flag", -1);
        // The unchecked cast accepts a serializable list from the caller; when it is present and
        // non-empty, it is what the list shows first.
        list = (List<Map<String, Object>>) getIntent().getSerializableExtra("list");
        lv = (ListView) findViewById(R.id.lv);
        dialog = getProDialog();
        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        ll_welfare = (LinearLayout) findViewById(R.id.ll_welfare);
        ll_salary = (LinearLayout) findViewById(R.id.ll_salary);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_welfare = (TextView) findViewById(R.id.tv_welfare);
        tv_salary = (TextView) findViewById(R.id.tv_salary);
        // 返回键
        left_back = (ImageButton) findViewById(R.id.left_back);
        left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        input_search = (EditText) findViewById(R.id.input_search);
        iv_a = (ImageView) findViewById(R.id.iv_a);
        iv_b = (ImageView) findViewById(R.id.iv_b);
        iv_c = (ImageView) findViewById(R.id.iv_c);
        ll_area.setOnClickListener(this);
        ll_welfare.setOnClickListener(this);
        ll_salary.setOnClickListener(this);
        // A missing or empty extra is replaced with a fresh list so the adapter created below
        // never receives null.
        if (list == null || list.size() == 0) {
            list = new ArrayList<Map<String, Object>>();
        }

        // With a flag passed, the screen keeps the Intent's list and makes no initial request.
        if (flag == -1) {
            ExpertList();
        }
        // A title means the screen was opened for one department, so its mid becomes the
        // department filter for later searches and the title labels the department header.
        if (!Tools.isNull(title)) {
            smid = mid;
            tv_welfare.setText(title);
        }
        // Runs on every start so departmentAdapter is filled before the department popup needs it.
        Department();
        adapter = new ExpertListAdapter(mContext, list);
        lv.setAdapter(adapter);
        input_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!Tools.isNull(input_search.getText().toString().trim())) {
                        // The blank check uses the trimmed text but the untrimmed text is sent;
                        // the current department, area and sort filters go with it.
                        SearchExpert(input_search.getText().toString(), smid, address, xtype);
                        //隐藏键盘
                        InputMethodManager manager = ((InputMethodManager) input_search.getContext().getSystemService(mContext.INPUT_METHOD_SERVICE));
                        // Closes the soft keyboard after a search so the refreshed results are
                        // visible.
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    } else {
                        T.showToast(mContext, "请输入关键字~");
                    }

                    return true;
                }
                return false;
            }
        });
        // Inserting "不限" at index 0 shifts every province by one, so position p in the area
        // popup's left list maps to sorts.get(p).
        sorts = initProvince();
        Sort sort = new Sort();
        sort.setId("0");
        sort.setSortName("不限");
        sorts.add(0, sort);
    }

    private ShowProgressDialog getProDialog() {
        ShowProgressDialog dialog = new ShowProgressDialog(mContext,
                R.style.progress_dialog, getString(R.string.progress_msg));
        return dialog;
    }

    private List<Sort> initProvince() {
        List<Sort> list = findDB.getProvinces();
        return list;
    }

    /**
     * Reads the city rows for a province id from FindDB; the area popup prepends an "all" row to
     * the result before showing it.
     */
    private List<Model> initCitys(String sortid) {
        List<Model> list = findDB.getCitys(sortid);
        return list;
    }

    /**
     * Department rows as returned by the server plus the "全部科室" row at index 0; popDepartment
     * reads title and mid from it by clicked position.
     */
    private List<HashMap<String, Object>> departments = new ArrayList<HashMap<String, Object>>();

    /**
     * Requests the department list; on success it prepends an "all departments" row whose mid is
     * empty, so picking it makes SearchExpert send an empty mid, and builds departmentAdapter over
     * the list.
     */
    private void Department() {

        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                String jsonStr = status.getContentAsString();

                HashMap<String, Object> json = JsonUtil.parseJsonFinal(jsonStr);
                // Any status other than HttpUtils.SUCCEED is shown to the user as the server's
                // message and leaves departments and departmentAdapter unchanged.
                if (Tools.formatString(json.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {


                    // The DATA value is cast to a list of maps; the element type is not checked at
                    // this point.
                    departments = (List<HashMap<String, Object>>) json.get(HttpUtils.DATA);
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("title", "全部科室");
                    item.put("mid", "");
                    departments.add(0, item);

                    departmentAdapter = new DepartmentAdapter(departments);

                    departmentAdapter.setList(departments);
                    departmentAdapter.notifyDataSetChanged();

                } else {
                    T.showToast(mContext, Tools.formatString(json.get(HttpUtils.MSG)));
                }

            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                T.showToast(mContext, "网络错误");

            }
        });

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // The first 10 digits of the millisecond clock: a 13-digit millisecond value drops its
        // last three digits, giving whole seconds. The token is the MD5 of that string followed by
        // HttpUtils.KEY, so both must use the same time value.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        map.put("time", time);
        map.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // This request and ExpertList send an empty session id, while SearchExpert sends the
        // stored one.
        map.put(HttpUtils.SESSIONID, "");
        controller.getData("http://203.0.113.10/ApiV1/Department", map);
    }

    /**
     * Fetches the experts for mid and replaces the list; a "暂无数据" reply shows the no-data image
     * instead of a toast.
     */
    private void ExpertList() {
        // The dialog is opened before the request starts, and both callbacks post CLOSE_DIALOG so
        // it closes on success and on failure.
        mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                String jsonStr = status.getContentAsString();
                mHandler.sendEmptyMessage(CLOSE_DIALOG);
                HashMap<String, Object> json = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(json.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // The server list replaces the field and is handed to the adapter; without
                    // notifyDataSetChanged the ListView would keep drawing the old rows.
                    list = (List<Map<String, Object>>) json.get(HttpUtils.DATA);
                    iv_nodata.setVisibility(View.INVISIBLE);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                } else {
                    String msg = Tools.formatString(json.get(HttpUtils.MSG));
                    if (!Tools.isNull(msg) && msg.equals("暂无数据")) {
                        iv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        T.showToast(mContext, msg);
                    }
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");

            }
        });

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        map.put("time", time);
        map.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        map.put(HttpUtils.SESSIONID, "");
        map.put("mid", mid);
        controller.getData("http://203.0.113.10/ApiV1/ExpertList", map);
    }

    /**
     * Highlights the clicked header in green, records it in type before the popup opens so
     * onDismiss can undo the highlight, then shows that header's popup below it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_area:
                iv_a.setImageResource(R.mipmap.list_scre_2x);
                tv_area.setTextColor(Color.parseColor("#44DB5E"));
                type = 1;
                popArea(v);
                break;
            case R.id.ll_welfare:
                type = 2;
                iv_b.setImageResource(R.mipmap.list_scre_2x);
                tv_welfare.setTextColor(Color.parseColor("#44DB5E"));
                popDepartment(v);
                break;
            case R.id.ll_salary:
                type = 3;
                iv_c.setImageResource(R.mipmap.list_scre_2x);
                tv_salary.setTextColor(Color.parseColor("#44DB5E"));
                popSort(v);
                break;
        }
    }

    /**
     * Runs whenever any of the three popups closes, including after a choice is made, and returns
     * the header last recorded in type to grey with the idle icon.
     */
    @Override
    public void onDismiss() {
        switch (type) {
            case 1:
                tv_area.setTextColor(Color.parseColor("#929292"));
                iv_a.setImageResource(R.mipmap.list_scre_1x);
                break;
            case 2:
                iv_b.setImageResource(R.mipmap.list_scre_1x);
                tv_welfare.setTextColor(Color.parseColor("#929292"));
                break;
            case 3:
                iv_c.setImageResource(R.mipmap.list_scre_1x);
                tv_salary.setTextColor(Color.parseColor("#929292"));
                break;
        }
    }

    /**
     * Last area name picked in the city list, stored as shown (it may still start with "全"); the
     * department and sort popups pass it on, and SearchExpert removes that prefix.
     */
    private String address = "";

    /**
     * Two-column popup: the left list shows sorts, the right list shows cities of the selected
     * row. It opens with row 0 selected and the Shanghai city list (province id "3") in the right
     * column.
     */
    private void popArea(View v) {
        PopupWindow popupWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.area_item, null);
        final ListView lv1 = (ListView) view.findViewById(R.id.lv1);
        final ListView lv2 = (ListView) view.findViewById(R.id.lv2);
        final AreaAdapter aadapter = new AreaAdapter();
        lv1.setAdapter(aadapter);
        // Selecting index 0 with isChecked true makes AreaAdapter shade the first left row as the
        // current choice.
        aadapter.setIndex(0);
        aadapter.setIsChecked(true);
        lv2.setVisibility(View.VISIBLE);
        // The first row prepended here ends up named "全上海" with id "0", because the second
        // setModelName replaces the first; picking it searches with address "上海".
        List<Model> list1 = initCitys("3");
        Model model = new Model();
        model.setModelName(sorts.get(0).getSortName());
        model.setId("0");
        model.setModelName("全上海");
        list1.add(0, model);

        CityAdapter cadapter = new CityAdapter(list1, popupWindow);
        lv2.setAdapter(cadapter);
        aadapter.notifyDataSetChanged();
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityAdapter cadapter;
                List<Model> list2;
                // Row 0 is the "不限" entry, which maps to the same Shanghai list shown at opening
                // rather than to a province query.
                if (position == 0) {
                    list2 = initCitys("3");
                    Model model = new Model();
                    model.setModelName(sorts.get(0).getSortName());
                    model.setId("0");
                    model.setModelName("全上海");
                    list2.add(0, model);
                    cadapter = new CityAdapter(list2, popupWindow);
                } else {
                    // The province id, not its name, is what initCitys needs; position p reads
                    // sorts.get(p) because "不限" occupies index 0.
                    String sortName = sorts.get(position).getId();
                    list2 = initCitys(sortName);
                    Model model = new Model();
                    model.setModelName("全" + sorts.get(position).getSortName());
                    // The "all" row built here gets "全" plus the province name and no id; a click
                    // strips "全" and searches by the province name.
                    list2.add(0, model);
                    cadapter = new CityAdapter(list2, popupWindow);
                }
                aadapter.setIsChecked(true);
                aadapter.setIndex(position);
                aadapter.notifyDataSetChanged();
                lv2.setVisibility(View.VISIBLE);
                // Each left-row click builds a new CityAdapter bound to the same popup, so a city
                // click in the right column can still dismiss it.
                lv2.setAdapter(cadapter);
            }
        });

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it, which then runs onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);// 让popuwindow获得焦点
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(v);


    }

    /**
     * Left column of the area popup; rows come straight from sorts, and index together with
     * isChecked decide which row gets the shaded background.
     */
    private class AreaAdapter extends BaseAdapter {
        private int index;
        private boolean isChecked = false;

        public void setIndex(int index) {
            this.index = index;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        @Override
        public int getCount() {
            return sorts.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h = null;
            if (convertView == null) {
                h = new Holder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.area_lv_item, null);
                h.area_name = (TextView) convertView.findViewById(R.id.area_name);
                h.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            // Each view is set to one of the two colors on every bind, because recycled views keep
            // the color of the row they showed before.
            if (isChecked && index == position) {
                h.ll_bg.setBackgroundColor(Color.parseColor("#F8F8F8"));

            } else {
                h.ll_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            h.area_name.setText(sorts.get(position).getSortName());
            return convertView;
        }

        class Holder {
            TextView area_name;
            LinearLayout ll_bg;

        }
    }

    /**
     * Right column of the area popup; holds the city rows and the popup so that a row click can
     * run the search and close it.
     */
    private class CityAdapter extends BaseAdapter {
        private List<Model> list;
        private PopupWindow popupWindow;

        public CityAdapter(List<Model> list, PopupWindow popupWindow) {
            this.list = list;
            this.popupWindow = popupWindow;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h = null;
            if (convertView == null) {
                h = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.area_lv2_item, null);
                h.area_name = (TextView) convertView.findViewById(R.id.area_name);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            h.area_name.setText(list.get(position).getModelName());
            // The listener is set on the row view itself and sees the position of this bind; it is
            // set again on every bind, so a recycled view always acts for the row it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String city = "";
                    // The raw name is kept in the address field so later department or sort
                    // searches reuse this area.
                    address = list.get(position).getModelName();
                    if (address.equals("不限")) {
                        city = "";
                        tv_area.setText("不限");
                    } else {
                        // String.replace removes every "全" in the name, not only the leading one;
                        // for example "全上海" becomes "上海", which is both sent and shown on the
                        // header.
                        if (address.startsWith("全")) {
                            city = address.replace("全", "");

                        } else {
                            city = address;
                        }
                        tv_area.setText(city);
                    }

                    // A city pick clears the keywords but keeps the current department and sort
                    // filters.
                    SearchExpert("", smid, city, xtype);
                    popupWindow.dismiss();
                }
            });
            return convertView;
        }

        class Holder {
            TextView area_name;

        }


    }

    /**
     * Lists the departments that Department() loaded, using the shared departmentAdapter; a pick
     * sets smid and the header title, then searches with the current area and sort.
     */
    private void popDepartment(View v) {
        PopupWindow popupWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.welfare_item, null);
        ListView lv_Welfare = (ListView) view.findViewById(R.id.lv_Welfare);
        lv_Welfare.setAdapter(departmentAdapter);
        lv_Welfare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                iv_b.setImageResource(R.mipmap.list_scre_2x);
                tv_welfare.setTextColor(Color.parseColor("#29c1f6"));
                ll_welfare.setBackgroundColor(getResources().getColor(R.color.white));
                // Position indexes the outer departments list, which after a successful load is
                // the same list the adapter shows, so row and data line up.
                String title = Tools.formatString(departments.get(position).get("title"));
                smid = Tools.formatString(departments.get(position).get("mid"));
                tv_welfare.setText(title);
                SearchExpert("", smid, address, xtype);


                // Closing runs onDismiss with type 2, which sets the header back to grey right
                // after the blue color set above.
                popupWindow.dismiss();
            }
        });


        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);// 让popuwindow获得焦点
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(v);
    }

    /**
     * Its departments field hides the activity field of the same name; setList and setDepartments
     * both just replace the reference, and the caller must call notifyDataSetChanged.
     */
    private class DepartmentAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> departments;

        public DepartmentAdapter(List<HashMap<String, Object>> departments) {
            this.departments = departments;
        }

        public void setDepartments(List<HashMap<String, Object>> departments) {
            this.departments = departments;
        }

        public void setList(List<HashMap<String, Object>> list) {
            departments = list;
        }

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h = null;
            if (convertView == null) {
                h = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.area_lv_item, null);
                h.area_name = (TextView) convertView.findViewById(R.id.area_name);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            HashMap<String, Object> map = departments.get(position);
            h.area_name.setText(Tools.formatString(map.get("title")));
            return convertView;
        }

        class Holder {
            TextView area_name;
        }
    }

    /**
     * Labels of the sort popup; a row's position is mapped to the xtype code sent to the server.
     */
    private String[] sortNames = {"默认排序", "按星级", "按医师职级"};
    /**
     * Sort code sent as "type": empty until a sort is picked, then "0", "1" or "2".
     */
    private String xtype = "";
    /**
     * Department mid sent with each search; empty means no department filter, which is also what
     * the "全部科室" row sets.
     */
    private String smid = "";

    /**
     * Offers the three sort orders; a pick sets xtype and the header label, then searches with the
     * current department and area.
     */
    private void popSort(View v) {
        PopupWindow popupWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.welfare_item, null);
        ListView lv_Welfare = (ListView) view.findViewById(R.id.lv_Welfare);
        lv_Welfare.setAdapter(new SortAdapter());
        lv_Welfare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                iv_c.setImageResource(R.mipmap.list_scre_2x);
                tv_salary.setTextColor(Color.parseColor("#29c1f6"));
                ll_salary.setBackgroundColor(getResources().getColor(R.color.white));
                String sortName = sortNames[position];
                // 排序类型（0=默认排序，1=按星级，2=按职级）
                if (position == 0) {
                    xtype = "0";
                } else if (position == 1) {
                    xtype = "1";
                } else {
                    xtype = "2";
                }
                tv_salary.setText(sortName);
                // Keywords are cleared here too, so a sort change drops any typed search term.
                SearchExpert("", smid, address, xtype);
                popupWindow.dismiss();
            }
        });

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);// 让popuwindow获得焦点
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(v);
    }

    /**
     * Its rows are fixed, coming from sortNames; it reuses the area row layout with its own text
     * color.
     */
    private class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sortNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h = null;
            if (convertView == null) {
                h = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.area_lv_item, null);
                h.area_name = (TextView) convertView.findViewById(R.id.area_name);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            h.area_name.setTextColor(Color.parseColor("#53575e"));
            h.area_name.setText(sortNames[position]);

            return convertView;
        }

        class Holder {
            TextView area_name;
        }
    }

    /**
     * Posts a search with keywords, department mid, area and sort type, each sent as "" when
     * empty, and swaps the reply's RESULT list into the adapter. The parameters keywords, mid,
     * address and type hide the fields of the same names, so only the passed values are sent.
     */
    private void SearchExpert(String keywords, String mid, String address, String type) {
        // Runs through mHandler like the other requests; every callback branch except a failed
        // parse posts CLOSE_DIALOG.
        mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                String jsonStr = status.getContentAsString();
                mHandler.sendEmptyMessage(CLOSE_DIALOG);
                HashMap<String, Object> json = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(json.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // Unlike ExpertList, this endpoint nests the rows: DATA is a map whose RESULT
                    // entry holds the list.
                    HashMap<String, Object> itemMap = (HashMap<String, Object>) json.get(HttpUtils.DATA);
                    list = (List<Map<String, Object>>) itemMap.get(HttpUtils.RESULT);
                    // An empty result shows the no-data image; any rows hide it again before the
                    // adapter is refreshed.
                    if (list.size() == 0) {
                        iv_nodata.setVisibility(View.VISIBLE);
                    } else {
                        iv_nodata.setVisibility(View.INVISIBLE);
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                } else {
                    String msg = Tools.formatString(json.get(HttpUtils.MSG));
                    // "无符合数据" clears the current list in place and refreshes the adapter so old
                    // rows vanish; other messages leave the rows as they were.
                    if (!Tools.isNull(msg) && msg.equals("无符合数据")) {
                        iv_nodata.setVisibility(View.VISIBLE);
                        list.clear();
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        iv_nodata.setVisibility(View.INVISIBLE);
                    }
                    T.showToast(mContext, msg);
                    // Runs after either branch, so a failed status always ends with the message
                    // toasted and the no-data image visible.
                    iv_nodata.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                T.showToast(mContext, "网络错误");
                mHandler.sendEmptyMessage(CLOSE_DIALOG);
                iv_nodata.setVisibility(View.VISIBLE);
            }
        });

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        map.put("time", time);
        map.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // The session id saved in "userInfo" is sent, or "" if none was stored.
        map.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        if (!Tools.isNull(keywords)) {
            map.put("keywords", keywords);
        } else {
            map.put("keywords", "");
        }
        if (!Tools.isNull(mid)) {
            map.put("mid", mid);
        } else {
            map.put("mid", "");
        }
        // The "全" prefix is stripped again here, since callers may pass the raw address field;
        // "不限" and empty both send "".
        if (!Tools.isNull(address)) {
            if (address.startsWith("全")) {
                address = address.replace("全", "");
                map.put("address", address);
            } else if (address.equals("不限")) {
                map.put("address", "");
            } else {
                map.put("address", address);
            }
        } else {
            map.put("address", "");
        }
        // Here type is the sort code string passed in, not the int field that tracks the open
        // popup.
        if (!Tools.isNull(type)) {
            map.put("type", type);
        } else {
            map.put("type", "");
        }
        controller.getData("http://203.0.113.10/ApiV1/SearchExpert", map);
    }

    /**
     * Handler created with the activity on the main thread; the HTTP callbacks post to it instead
     * of touching the dialog directly.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    // The isShowing checks keep overlapping requests from showing the dialog twice
                    // or dismissing one that is already closed.
                    if (!dialog.isShowing())
                        dialog.show();
                    break;

                case CLOSE_DIALOG:
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;
            }
        }
    };
}
