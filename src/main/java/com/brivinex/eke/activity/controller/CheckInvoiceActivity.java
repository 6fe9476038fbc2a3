/*
 * Shows one invoice, picked by the order and invoice ids passed in the Intent. setUpViews sends
 * the detail request, and onReceiveHttpResponseEvent parses the JSON reply into an
 * InvoiceDetailVo. That object is handed to InvoiceHandler, which stores it and calls showUI.
 * showUI chooses the layout by status and type: it either fills labelled text rows, or shows the
 * download dialog and starts a PdfDownloadTask that reports back through the same handler. A
 * successful download is shown in the PDFView, and a failure shows the expired layout with a
 * failure hint. onDestroy cancels any running task and closes the dialog.
 */
package com.brivinex.eke.activity.controller;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.InvoiceDetailVo;
import com.brivinex.eke.activity.service.task.PdfDownloadTask;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.download.CacheCleaner;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckInvoiceActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Message codes that InvoiceHandler switches on. The two download codes arrive from the
     * PdfDownloadTask, which is handed this activity's handler.
     */
    private static final int                 MSG_INVOICE_DETAIL   = 1;
    private static final int                 MSG_RESERVED         = 9;
    private static final int 				 MSG_DOWNLOAD_SUCCESS = 10;
    private static final int 				 MSG_DOWNLOAD_FAILED  = 11;
    /**
     * A missing Intent extra leaves the id at 0, and the request then sends "0" as the id.
     */
    private long                             orderId              = 0;
    private long                             invoiceId            = 0;
    /**
     * Starts as an empty object and is replaced as a whole whenever a detail message carries a
     * non-null object.
     */
    private InvoiceDetailVo                  invoiceDetail        = new InvoiceDetailVo();
    private ScrollView 						 contentScrollView;
    private LinearLayout 					 statusLayout;
	private TextView 						 statusText;
    private LinearLayout  					 typeLayout;
	private TextView 						 typeText;
    private LinearLayout 					 titleTypeLayout;
	private TextView 						 titleTypeText;
    private LinearLayout 					 companyNameLayout;
	private TextView 						 companyNameText;
    private LinearLayout 					 taxNumberLayout;
	private TextView 						 taxNumberText;
    private LinearLayout 					 bankNameLayout;
	private TextView 						 bankNameText;
    private LinearLayout 					 bankAccountLayout;
	private TextView 						 bankAccountText;
    private LinearLayout 					 personNameLayout;
	private TextView 						 personNameText;
    private LinearLayout 					 telephoneLayout;
	private TextView 						 telephoneText;
    private LinearLayout 					 addressLayout;
	private TextView 						 addressText;
    private FrameLayout 					 invoiceImageContainer;
	private PDFView 						 invoicePdfView;

	private InvoiceHandler                   handler;
    /**
     * Kept so that onDestroy can cancel a download still in progress.
     */
    private PdfDownloadTask                      downloadTask;
    /**
     * Built lazily and set back to null on dismissal, so the next showDownloadDialog builds a
     * fresh dialog.
     */
    private MaterialDialog                   progressDialog;
	/**
	 * Serves two purposes: it marks an expired invoice (status 3), and it shows the failure notice
	 * when a download or PDF load fails. hintText is only set on the failure paths.
	 */
	private LinearLayout                     expiredLayout;
	private TextView                         hintText;

	@Override
    public void onClick(View v) {
        // Only the back button is handled here; other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.back_image_view: {
                this.finish();
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cheack_invoice;
    }

    @Override
    protected void initData() {
        handler = new InvoiceHandler(this);
        orderId = this.getIntent().getLongExtra("order_id_key", 0);
        invoiceId = this.getIntent().getLongExtra("invoice_id_key", 0);
    }

    @Override
    protected void initView() {
    	contentScrollView = (ScrollView) findViewById(R.id.ll_content_layout);
        statusLayout = (LinearLayout) findViewById(R.id.invoice_status_linear_layout);
		statusText = (TextView) findViewById(R.id.tv_invoice_status);
        typeLayout = (LinearLayout) findViewById(R.id.invoice_type_linear_layout);
		typeText = (TextView) findViewById(R.id.tv_invoice_type);
        titleTypeLayout =(LinearLayout) findViewById(R.id.invoice_title_type_linear_layout);
		titleTypeText = (TextView) findViewById(R.id.tv_invoice_title_type);
        companyNameLayout = (LinearLayout) findViewById(R.id.company_name_linear_layout);
		companyNameText = (TextView) findViewById(R.id.tv_company_name);
        taxNumberLayout = (LinearLayout) findViewById(R.id.tax_identification_number_linear_layout);
		taxNumberText = (TextView) findViewById(R.id.tv_tax_identification_number);
        bankNameLayout = (LinearLayout) findViewById(R.id.bank_of_name_linear_layout);
		bankNameText = (TextView) findViewById(R.id.tv_bank_of_name);
        bankAccountLayout = (LinearLayout) findViewById(R.id.bank_of_account_linear_layout);
		bankAccountText = (TextView) findViewById(R.id.tv_bank_of_account);
        personNameLayout = (LinearLayout) findViewById(R.id.personName_linear_layout);
		personNameText = (TextView) findViewById(R.id.tv_person_name);
        telephoneLayout = (LinearLayout) findViewById(R.id.telephone_linear_layout);
		telephoneText = (TextView) findViewById(R.id.tv_telephone);
        addressLayout = (LinearLayout) findViewById(R.id.address_linear_layout);
		addressText = (TextView) findViewById(R.id.tv_address);
		invoiceImageContainer = (FrameLayout) findViewById(R.id.fl_invoice_image);
		invoicePdfView = (PDFView) findViewById(R.id.iv_invoice_image);
		
		expiredLayout = (LinearLayout) findViewById(R.id.ll_expired_invoice);
		hintText = (TextView) findViewById(R.id.tv_hint);
    }

    @Override
    protected void setUpViews() {
        titleTextView.setText(R.string.check_invoice);
        // The request is sent only after initView has bound the views, because handling its reply
        // writes into them.
        requestInvoiceDetail();
    }

    /**
     * The invoice status picks the branch: 1 means issued or being issued, 2 means not yet issued,
     * 3 means expired, and any other value shows nothing. In each text branch the scroll view is
     * made visible and the rows that do not apply are hidden. Type 1 hides the person, bank,
     * account, phone and address rows; type 2 hides only the person row; type 3 keeps only the
     * person row among the detail rows. Under status 1, types 1 and 3 with a download URL show the
     * PDF instead of any text rows.
     */
    public void showUI() {
		switch (invoiceDetail.getInvoiceStatus()) {
		case 1:
			// A null type leaves the screen empty, here and for status 2.
			if (invoiceDetail.getInvoiceType() != null) {
				if (invoiceDetail.getInvoiceType().intValue() == 1) {

					if (!TextUtils.isEmpty(invoiceDetail.getDownloadUrl())) { // 下载发票文件并预览
						showDownloadDialog();

						// Clearing the old reference does not cancel an earlier task; only the
						// newest task can be cancelled in onDestroy.
						if (downloadTask != null) {
							downloadTask = null;
						}
						downloadTask = new PdfDownloadTask(CheckInvoiceActivity.this, invoiceDetail.getDownloadUrl(),
								handler);
						downloadTask.execute();
					} else {
						contentScrollView.setVisibility(View.VISIBLE);
						personNameLayout.setVisibility(View.GONE);
						bankNameLayout.setVisibility(View.GONE);
						bankAccountLayout.setVisibility(View.GONE);
						telephoneLayout.setVisibility(View.GONE);
						addressLayout.setVisibility(View.GONE);

						// Without a URL the invoice counts as still being issued, so the status
						// reads invoicing. Type 2 under status 1 reads had_invoice.
						statusText.setText(R.string.invoicing);
						typeText.setText(R.string.company_common_invoice);
						titleTypeText.setText(R.string.company);
						companyNameText.setText(invoiceDetail.getTitleName());
						taxNumberText.setText(invoiceDetail.getTaxIdentity());
					}
				} else if (invoiceDetail.getInvoiceType().intValue() == 2) {
					contentScrollView.setVisibility(View.VISIBLE);
					personNameLayout.setVisibility(View.GONE);

					statusText.setText(R.string.had_invoice);
					typeText.setText(R.string.company_VAT_invoice);
					titleTypeText.setText(R.string.company);
					companyNameText.setText(invoiceDetail.getTitleName());
					taxNumberText.setText(invoiceDetail.getTaxIdentity());
					bankNameText.setText(invoiceDetail.getOpenBank());
					bankAccountText.setText(invoiceDetail.getBankAccount());
					telephoneText.setText(invoiceDetail.getPhone());
					// The address parts are joined with no separator, and a null part appears as
					// the text "null".
					addressText.setText(invoiceDetail.getProvince() + invoiceDetail.getCity()
							+ invoiceDetail.getDistrict() + invoiceDetail.getDetail());
				} else if (invoiceDetail.getInvoiceType().intValue() == 3) {
					if (!TextUtils.isEmpty(invoiceDetail.getDownloadUrl())) { // 下载发票文件并预览

						showDownloadDialog();

						if (downloadTask != null) {
							downloadTask = null;
						}
						downloadTask = new PdfDownloadTask(CheckInvoiceActivity.this, invoiceDetail.getDownloadUrl(),
								handler);
						downloadTask.execute();
					} else {
						contentScrollView.setVisibility(View.VISIBLE);
						companyNameLayout.setVisibility(View.GONE);
						bankNameLayout.setVisibility(View.GONE);
						taxNumberLayout.setVisibility(View.GONE);
						bankAccountLayout.setVisibility(View.GONE);
						telephoneLayout.setVisibility(View.GONE);
						addressLayout.setVisibility(View.GONE);

						statusText.setText(R.string.invoicing);
						typeText.setText(R.string.person_common_invoice);
						titleTypeText.setText(R.string.person);
						personNameText.setText(invoiceDetail.getTitleName());
					}
				}
			}
			break;
		case 2:// 未开票
			// As in status 1, a null type leaves every view hidden.
			if (invoiceDetail.getInvoiceType() == null) {
				break;
			}
			if (invoiceDetail.getInvoiceType().intValue() == 1) {
				contentScrollView.setVisibility(View.VISIBLE);
				personNameLayout.setVisibility(View.GONE);
				bankNameLayout.setVisibility(View.GONE);
				bankAccountLayout.setVisibility(View.GONE);
				telephoneLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);

				statusText.setText(R.string.no_invoice);
				typeText.setText(R.string.company_common_invoice);
				titleTypeText.setText(R.string.company);
				companyNameText.setText(invoiceDetail.getTitleName());
				taxNumberText.setText(invoiceDetail.getTaxIdentity());
			}else if(invoiceDetail.getInvoiceType().intValue() == 2){
				contentScrollView.setVisibility(View.VISIBLE);
				personNameLayout.setVisibility(View.GONE);
				
				statusText.setText(R.string.no_invoice);
				typeText.setText(R.string.company_VAT_invoice);
				titleTypeText.setText(R.string.company);
				companyNameText.setText(invoiceDetail.getTitleName());
				taxNumberText.setText(invoiceDetail.getTaxIdentity());
				bankNameText.setText(invoiceDetail.getOpenBank());
				bankAccountText.setText(invoiceDetail.getBankAccount());
				telephoneText.setText(invoiceDetail.getPhone());
				addressText.setText(invoiceDetail.getProvince() + invoiceDetail.getCity()
						+ invoiceDetail.getDistrict() + invoiceDetail.getDetail());
			}else if(invoiceDetail.getInvoiceType().intValue() == 3) {
				contentScrollView.setVisibility(View.VISIBLE);
				companyNameLayout.setVisibility(View.GONE);
				bankNameLayout.setVisibility(View.GONE);
				taxNumberLayout.setVisibility(View.GONE);
				bankAccountLayout.setVisibility(View.GONE);
				telephoneLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);

				statusText.setText(R.string.no_invoice);
				typeText.setText(R.string.person_common_invoice);
				titleTypeText.setText(R.string.person);
				personNameText.setText(invoiceDetail.getTitleName());
			}
			break;
		case 3:
			// Only the expired layout is shown; hintText keeps whatever text the layout gives it.
			expiredLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

    }

    private void showDownloadDialog() {
		if (progressDialog == null) {
			progressDialog = new MaterialDialog.Builder(mContext).title(R.string.waiting_hint).content("正在下载发票文件")
					.progress(true, 0).progressIndeterminateStyle(false).cancelable(true).build();
		}
		progressDialog.show();
	}


    /**
     * Safe to call repeatedly: after the first call progressDialog is null, so later calls do
     * nothing.
     */
    private void dismissDownloadDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
     * 请求发票详情
     */
    private void requestInvoiceDetail() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", mApp.getToken());
        paramMap.put("orderId", String.valueOf(orderId));
        paramMap.put("invoiceId", String.valueOf(invoiceId));
        sendHttpRequest(paramMap, OrderHttpAction.SHOW_INVOICE_DETAIL);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // The base class returns true when it has already handled the event; this activity only
        // acts when it returns false. The method itself always returns true.
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (eventMessage.actionEnum.equals(OrderHttpAction.SHOW_INVOICE_DETAIL)) {
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // On success the payload is a JSON string. It is parsed into a JSONObject
                    // first and then mapped onto InvoiceDetailVo.
                    InvoiceDetailVo vo = JSON.toJavaObject(JSONObject.parseObject((String) eventMessage.obj),
                            InvoiceDetailVo.class);
                    // handleMessage is called directly, so the detail is applied at once on the
                    // thread that posted the event instead of being queued on the handler's
                    // looper.
                    handler.handleMessage(handler.obtainMessage(MSG_INVOICE_DETAIL, vo));
                } else {
                    // Any non-success reply only shows a toast, and the screen stays empty.
                    CommonUtils.showHttpResponseToast(this, eventMessage);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            // cancel(true) also interrupts the task's thread if the download is running.
            downloadTask.cancel(true);
        }
        dismissDownloadDialog();
        CacheCleaner.clean();
    }

    /**
     * Static and holding only a weak reference, so messages still pending do not keep a finished
     * activity alive.
     */
    private static class InvoiceHandler extends Handler {

        protected WeakReference<CheckInvoiceActivity> activityRef;

        public InvoiceHandler(CheckInvoiceActivity activity) {
            this.activityRef = new WeakReference<CheckInvoiceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CheckInvoiceActivity activity = activityRef.get();
            // Once the activity has been collected, incoming messages are dropped.
            if (activity != null) {
                switch (msg.what) {
                    case CheckInvoiceActivity.MSG_INVOICE_DETAIL: {
                        // A message with a null object keeps the previous invoiceDetail and does
                        // not redraw.
                        if (msg.obj != null) {
                            activity.invoiceDetail = (InvoiceDetailVo) msg.obj;
                            activity.showUI();
                        }
                        break;
                    }
                    case MSG_DOWNLOAD_SUCCESS: {
                    	activity.dismissDownloadDialog();
                    	String filePath = (String) msg.obj;
                    	// The check uses contains, so any path with ".png" or ".jpeg" anywhere in
                    	// it, such as "/cache/a.png", is treated as a failed download. No preview
                    	// is shown for such a path.
                    	if(filePath.contains(".png") || filePath.contains(".jpeg")){
                    		activity.expiredLayout.setVisibility(View.VISIBLE);
                    		activity.hintText.setText("发票下载失败");
                    		return;
                    	}
                    	activity.invoiceImageContainer.setVisibility(View.VISIBLE);
            			activity.invoicePdfView.fromFile(new File(filePath)).a(1).onError(new OnErrorListener() {
    						
    						@Override
    						public void onError(Throwable t) {
    							LogUtils.log("出错", "onError");
    							// If the PDF fails to load, the container shown above is hidden
    							// again and the same failure notice as a failed download takes its
    							// place.
    							activity.invoiceImageContainer.setVisibility(View.GONE);
    							
    							activity.expiredLayout.setVisibility(View.VISIBLE);
    							activity.hintText.setText("发票下载失败");
    						}
    					}).onRender(new OnRenderListener() {
    						
    						@Override
    						public void onInitiallyRendered(int page, float pageWidth, float pageHeight) {
    							LogUtils.log("页面渲染完成", "InitiallyRendered");
    							
    						}
    					}).a();
                        break;
                    }
                    case MSG_DOWNLOAD_FAILED: {
                        // Closes the dialog first, so a failed download does not leave it on
                        // screen.
                        activity.dismissDownloadDialog();
                        activity.expiredLayout.setVisibility(View.VISIBLE);
                        activity.hintText.setText("发票下载失败");
                        break;
                    }
                }
            }
        }
    }
}
