/*
 * Collects an invoice request for one order and posts it to the shop endpoint. The order arrives
 * as a serializable intent extra in initView, and initData fills the order number, image and price
 * from it. The title-type radio group and the type popup show or hide the company fields and the
 * mailing-address block, and choosing the paper type fetches the default address when none is set.
 * The addressInfo field is shared by the address picker callback, the default-address request and
 * postAction, which validates the form in a fixed order before sending.
 */
package com.misalin.teabuddy.ui.activity.store.invoice;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.object.store.OrderItem;
import com.misalin.teabuddy.ui.activity.store.CommonStoreTipsPop;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInvoiceActivity extends MyActivity {
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_orderno)
    TextView tv_orderno;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.layout_option)
    View layout_option;
    @BindView(R.id.layout_address)
    View layout_address;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    @BindView(R.id.et_head)
    EditText et_head;
    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.radiogroup_head_type)
    RadioGroup radiogroup_head_type;
    @BindView(R.id.radio_type_1)
    RadioButton radio_head_type_1;
    @BindView(R.id.radio_type_2)
    RadioButton radio_head_type_2;
    // 发票抬头
    int headType = 1;
    @BindView(R.id.et_shuihao)
    EditText et_shuihao;
    @BindView(R.id.et_bank)
    EditText et_bank;
    @BindView(R.id.et_bank_account)
    EditText et_bank_account;
    @BindView(R.id.et_company_address)
    EditText et_company_address;
    @BindView(R.id.et_company_phone)
    EditText et_company_phone;
    /**
     * Receiving address for the paper invoice; it is null until the picker returns one or the
     * default-address request fills it, and postAction refuses to submit while it is null.
     */
    AddressInfo addressInfo;
    /**
     * Order being invoiced, read from the extra keyed by the simple class name "OrderItem";
     * initData and postAction dereference it, so the extra must be present.
     */
    OrderItem orderItem;
    @Override
    protected void initView() {
        setStatusBarTransparent();
        orderItem = (OrderItem) getIntent().getSerializableExtra(OrderItem.class.getSimpleName());
        // headType mirrors the checked button: 1 hides the company detail block, and 2 shows it
        // and makes the et_shuihao value mandatory in postAction; any other id leaves both
        // unchanged.
        radiogroup_head_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_type_1:
                        headType = 1;
                        layout_option.setVisibility(View.GONE);
                        break;
                    case R.id.radio_type_2:
                        headType = 2;
                        layout_option.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_invoice;
    }

    @Override
    protected void initData() {
        // Uses the first goods entry's picture, so goods_list must hold at least one item.
        Glide.with(this).load(orderItem.goods_list.get(0).pic_url).into(iv_head);
        tv_orderno.setText(orderItem.orderno);
        // true_price must parse as a float, and it is shown with two decimals, e.g. "12.5" becomes
        // "12.50".
        tv_price.setText(String.format("%.2f", Float.valueOf(orderItem.true_price)));
        // Both optional blocks start hidden, and the address block only appears after the paper
        // type is chosen.
        layout_option.setVisibility(View.GONE);
        layout_address.setVisibility(View.GONE);
        // headType already starts at 1, so this default selection agrees with the field even if
        // the listener does not fire.
        radio_head_type_1.setChecked(true);
    }

    @Override
    public void onRightClick(View v) {
        // Opens the invoice explanation screen with no extras.
        startActivity(InvoiceIntroduceActivity.class);
    }

    /**
     * Copies addressInfo into the receiver views; a null address leaves the views as they are.
     */
    private void updateAddressUI() {
        if (addressInfo == null) {
            return;
        }
        tv_receiver_name.setText(addressInfo.name);
        tv_phone.setText(addressInfo.mobile);
        // Region and street are joined with no separator, so "A" and "B" show as "AB".
        tv_address.setText(addressInfo.merger_name + addressInfo.address);
        // An empty tag hides the tag view, including the empty string that optString yields when
        // the key is missing.
        if (TextUtils.isEmpty(addressInfo.tag)) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(addressInfo.tag);
        }
    }

    @OnClick({R.id.btn_submit, R.id.layout_address, R.id.layout_type, R.id.btn_price_tip, R.id.btn_content_tip})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_type:
                // Passing -1 opens the popup with neither option highlighted; the chosen label is
                // written into tv_type, which postAction later compares by exact text.
                new XPopup.Builder(this).asCustom(new SelectInvoiceTypePop(this, -1).setListener(new SelectInvoiceTypePop.Listener() {
                    @Override
                    public void onTypeChanged(int type) {
                        if (type == 0) {
                            tv_type.setText("增值税电子普通发票");
                            // INVISIBLE hides the block but keeps its space, unlike the GONE set
                            // in initData.
                            layout_address.setVisibility(View.INVISIBLE);
                        } else if (type == 1) {
                            tv_type.setText("增值税纸质专用发票");
                            layout_address.setVisibility(View.VISIBLE);
                            // The default address is only fetched when nothing has been picked,
                            // and the callback checks again, so a manual choice is not replaced by
                            // this request.
                            if (addressInfo == null) {
                                getDefaultAddress();
                            }
                        }
                    }
                })).show();
                break;
            case R.id.btn_price_tip:
                new XPopup.Builder(this).asCustom(new CommonStoreTipsPop(this, "开票金额说明", "开票金额为消费者实付款金额，红包、优惠、购物券等不在开票范围内。\n\n如订单发生退货退款，开票金额将变更为最终实付款金额。")).show();
                break;
            case R.id.btn_content_tip:
                new XPopup.Builder(this).asCustom(new CommonStoreTipsPop(this, "发票内容说明", "发票内容将显示详细商品名称与价格信息。\n\n如有特殊需求，请向客服咨询。")).show();
                break;
            case R.id.layout_address:
                Intent intent = new Intent(getActivity(), AddressListActivity.class);
                // The flag asks the list screen to return a selection. The result code is ignored,
                // and only a non-null AddressInfo extra replaces the current address, overriding
                // any default already loaded.
                intent.putExtra("ForResult", true);
                startActivityForResult(intent, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (data != null) {
                            AddressInfo info = (AddressInfo) data.getSerializableExtra(AddressInfo.class.getSimpleName());
                            if (info != null) {
                                addressInfo = info;
                                updateAddressUI();
                            }
                        }
                    }
                });
                break;
            case R.id.btn_submit:
                postAction();
                break;
        }
    }

    /**
     * 提交开发票申请
     */
    private void postAction() {
        // Checks run in this order: type, title, tax number, type support, then address. The first
        // failure shows a toast and stops without a request.
        String invoice_type = tv_type.getText().toString().trim();
        if (!MyUtils.isValidString(invoice_type)) {
            ToastUtils.showShort("请选择发票类型");
            return;
        }
        String title_name = et_head.getText().toString().trim();
        if (!MyUtils.isValidString(title_name)) {
            ToastUtils.showShort("请输入发票抬头");
            return;
        }
        String duty_paragraph = et_shuihao.getText().toString().trim();
        // et_shuihao is required only for headType 2.
        if (headType == 2 && !MyUtils.isValidString(duty_paragraph)) {
            ToastUtils.showShort("请输入税号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderItem.orderno);
        // The electronic label passes the earlier check but is rejected here, so only the paper
        // label reaches the request, sent with invoice_type "1".
        if (invoice_type.equals("增值税电子普通发票")) {
            ToastUtils.showShort("暂不支持电子发票");
            return;
        }
        if (invoice_type.equals("增值税纸质专用发票")) {
            params.put("invoice_type", "1");
        }
        // An address is needed for either head type.
        if (addressInfo == null) {
            ToastUtils.showShort("请填写收件信息");
            return;
        }
        // headType is sent as "1" or "2" through string concatenation.
        params.put("title_type", headType + "");
        params.put("title_name", title_name);
        params.put("content", "明细");
        params.put("address_id", addressInfo.id);
        // For headType 2 the tax number is always sent, while each bank and company field is added
        // only when MyUtils.isValidString accepts it.
        if (headType == 2) {
            params.put("duty_paragraph", duty_paragraph);
            String deposit_bank = et_bank.getText().toString().trim();
            if (MyUtils.isValidString(deposit_bank)) {
                params.put("deposit_bank", deposit_bank);
            }
            String bank_account = et_bank_account.getText().toString().trim();
            if (MyUtils.isValidString(bank_account)) {
                params.put("bank_account", bank_account);
            }
            String company_phone = et_company_phone.getText().toString();
            if (MyUtils.isValidString(company_phone)) {
                params.put("company_mobile", company_phone);
            }
            String company_address = et_company_address.getText().toString();
            if (MyUtils.isValidString(company_address)) {
                params.put("company_address", company_address);
            }
        }
        // The endpoint swaps the script name, so ".../server.php" and ".../server2.php" both
        // become ".../shop.php", and the create_invoice_order type is appended as a query
        // parameter.
        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=create_invoice_order", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String responseJson) {
                try {
                    if (responseJson != null) {
                        JSONObject baseObject = new JSONObject(responseJson);
                        int rcode = baseObject.optInt("rcode");
                        // Only rcode 1 confirms and closes the screen; other codes, a null body,
                        // unparsable JSON, no network and failures all leave the form open with no
                        // message.
                        if (rcode == 1) {
                            ToastUtils.showShort("申请成功");
                            finish();
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Exception code) {

            }
        });
    }

    /**
     * 获取默认的地址
     */
    private void getDefaultAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_default_address");
        // Uses the same script swap as postAction, but the type goes in the GET parameters instead
        // of the URL.
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String responseJson) {
                if (responseJson != null) {
                    try {
                        JSONObject baseObject = new JSONObject(responseJson);
                        // A missing or non-object "info" yields null, which means there is no
                        // default and nothing changes.
                        JSONObject infoObj = baseObject.optJSONObject("info");
                        ViseLog.e(infoObj);
                        if (infoObj != null) {
                            // 有默认值
                            final AddressInfo info = new AddressInfo();
                            // optString turns missing keys into empty strings, so a partial record
                            // still builds an AddressInfo.
                            info.id = infoObj.optString("id");
                            info.name = infoObj.optString("name");
                            info.mobile = infoObj.optString("mobile");
                            info.merger_name = infoObj.optString("merger_name");
                            info.address = infoObj.optString("address");
                            info.tag = infoObj.optString("tag");
                            // Assigned on the UI thread, and only if no address was chosen
                            // meanwhile.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (addressInfo == null) {
                                        addressInfo = info;
                                        updateAddressUI();
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Exception code) {

            }
        });
    }
}
