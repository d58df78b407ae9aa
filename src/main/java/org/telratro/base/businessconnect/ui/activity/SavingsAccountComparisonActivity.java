/*
 * Drives a screen that compares two savings accounts for an opening deposit and a term.
 * onViewCreate wires the views, registers a response listener on the shared
 * SavingsComparisonService and sends a first comparison at once. compareSavingsAccounts checks the
 * deposit and sends the request. The listener then fills interest rate and maturity values into
 * two string-array templates, and populateSavingsComparisonResult redraws the rows from them. The
 * spinner listener stores the term in mSavingAcDuration. The find out more buttons look up a
 * product and open its description page, downloading the products feed first when the product
 * service has no content.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.base.ContactUsBaseActivity;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.morrello.data.product.Product;
import org.telratro.morrello.data.savingscomparison.SavingsComparisonDataItem;
import org.telratro.morrello.proxy.OnDataReceivedListener;
import org.telratro.morrello.service.ProductService;
import org.telratro.morrello.service.SavingsComparisonBuilder;
import org.telratro.morrello.service.SavingsComparisonService;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * Savings account comparison screen
 */
public class SavingsAccountComparisonActivity extends ContactUsBaseActivity {

    private static final String TAG = SavingsAccountComparisonActivity.class.getSimpleName();

    private static final boolean mIsUseDynamicTnC = false;

    /**
     * These index the content arrays, not rows. Rows take entries in pairs, so index 1 is the
     * value of row 0 and index 11 is the value of row 5, and each array needs at least 12 entries.
     */
    protected static final int INTEREST_RATE_ITEM_INDEX = 1;    // Points to the item within UI
    protected static final int AMOUNT_AT_MATURITY_ITEM_INDEX = 11;    // Points to the item within UI

    protected static final String DOLLAR_SIGN = "$";
    protected static final String PERCENTAGE_SIGN = "%";

    private String mState;
    private String mBankBrand;
    private String mTierID;
    private WebView mTnCWebView;
    private TextView mTnCTextView;

    /**
     * When this CSS is longer than 100 characters, the terms are shown in a WebView styled with
     * it; otherwise they are shown as plain text.
     */
    private String mMorelloProductsCSS;

    private Button mCompareAccountsButton;
    private EditText mOpeningDepositET;
    private String[] mSavingsAccountDurationArray;
    /**
     * Parsed from the deposit field on each comparison. It is set to 0 when the text is not a
     * valid int, so such input then fails the minimum check.
     */
    private int mOpeningDeposit;
    /**
     * Term sent with each request, taken from the number at the start of the selected spinner
     * entry; it stays 12 until the spinner listener first fires.
     */
    private int mSavingAcDuration = 12; // Default is 12
    private Spinner mDurationSpinner;
    /**
     * Parallel message/value arrays, one per account. The entries at the two item indexes are
     * format templates that responseReceived overwrites with filled-in text.
     */
    String[] mSavingsAc1ComparisonContent = null;
    String[] mSavingsAc2ComparisonContent = null;

    private SavingsComparisonService mSavingsComparisonServiceInstance;
    private Resources mResources = null;

    @Override
    protected int getContentLayout() {
        return R.layout.savings_ac_comparison_layout;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        AnalyticsManager.track(CURRENT_ACTIVITY, "Tools-SavingsCalculator");
        // An empty stored environment falls back to "SIT" here, while downloadProductsFeed falls
        // back to "PROD" for the same case.
        String testEnv = ActivityBase.getDefaultSecurePreference("test_env", "PROD");
        if (testEnv.length() == 0) {
            testEnv = "SIT";
        }
        mResources = getResources();

        mTnCTextView = (TextView) findViewById(R.id.terms_conditions_TV);
        mTnCTextView.setText(mResources.getString(R.string.savings_comparison_tnc));
        mTnCTextView.setVisibility(View.VISIBLE);

        mMorelloProductsCSS = ProductService.getInstance().getMorelloProductsCSS();

        mSavingsComparisonServiceInstance = SavingsComparisonService.getInstance();
        // Environment and brand are set before init, and the listener is registered after it;
        // results of requestSavingsComparisonDetails arrive in
        // mSavingsComparisonResponseReceivedListener.
        mSavingsComparisonServiceInstance.setCurrentEnv(testEnv).setCurrentBrand(Values.BRAND_NAME);
        mSavingsComparisonServiceInstance.init(CURRENT_ACTIVITY);

        mSavingsComparisonServiceInstance.setResponseReceivedListener(mSavingsComparisonResponseReceivedListener);

        mState = mResources.getString(R.string.state);
        mBankBrand = mResources.getString(R.string.brand_name);
        mTierID = mResources.getString(R.string.tierID);

        setScreenTitle(getResources().getString(R.string.savings_ac_comparison_title));

        setUpFooter();

        mDurationSpinner = (Spinner) findViewById(R.id.savings_ac_duration_spinner);
        mSavingsAccountDurationArray = getResources().getStringArray(R.array.savings_ac_compare_duration);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                CURRENT_ACTIVITY,
                R.layout.fx_transaction_type_spinner_item,
                mSavingsAccountDurationArray);
        mDurationSpinner.setAdapter(adapter);

        // Preselects spinner position 11, the value of AMOUNT_AT_MATURITY_ITEM_INDEX; the
        // selection listener is attached after this call.
        mDurationSpinner.setSelection(AMOUNT_AT_MATURITY_ITEM_INDEX);
        mDurationSpinner.setOnItemSelectedListener(mDurationItemSelectedListener);

        mOpeningDepositET = (EditText) findViewById(R.id.opening_deposit_ET);

        mOpeningDepositET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed. Returning false for any other action lets the
                // field's default handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeSoftInputKeyBoard();
                    // hide virtual keyboard
                    handled = true;
                }
                return handled;
            }
        });

        // Builds the rows from the raw templates without forcing the result layout visible, then
        // sends a first request straight away; with an empty deposit field that request is refused
        // and the minimum-deposit message appears.
        populateSavingsComparisonResult(false);
        setUpItemsClickListener();
        compareSavingsAccounts();
    }

    /**
     * Shows the terms text and attaches a products footer to the comparison scroll view.
     */
    private void setUpFooter() {
        setUpTermsAndConditions(null);
        View footerLayoutContainer = findViewById(R.id.savings_ac_comparison_scrollview);
        new ProductsFooterManager(CURRENT_ACTIVITY, (ViewGroup) footerLayoutContainer);
    }

    private void setUpTermsAndConditions(String disclaimer) {

        String savingsAcComparisonDisclaimer = mResources.getString(R.string.savings_comparison_tnc);

        // CSS that is null or 100 characters or shorter counts as absent and selects the plain
        // TextView branch.
        if (mMorelloProductsCSS != null && mMorelloProductsCSS.length() > 100) {

            String processedHTMLContent;

            // Building HTML data
            processedHTMLContent = "<!DOCTYPE html> <html><head>  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\"> " +
                    "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"> <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">" +
                    "<style>" + mMorelloProductsCSS + "</style></head><body style=\"margin: 0; padding: 0\"> " +
                    "<div class=\"terms\">" + savingsAcComparisonDisclaimer + "</div></body></html>";

            mTnCWebView = (WebView) findViewById(R.id.terms_conditions_WV);
            // Loads the HTML string with no base URL or history URL, as UTF-8 text/html.
            mTnCWebView.loadDataWithBaseURL(null, processedHTMLContent, "text/html", "UTF-8", null);
            mTnCTextView.setVisibility(View.GONE);
            mTnCWebView.setVisibility(View.VISIBLE);
        } else {
            mTnCTextView = (TextView) findViewById(R.id.terms_conditions_TV);
            mTnCTextView.setText(savingsAcComparisonDisclaimer);
            mTnCTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setUpItemsClickListener() {
        findViewById(R.id.share_result_via_email_layout).setOnClickListener(mItemsClickListener);
        mCompareAccountsButton = (Button) findViewById(R.id.compare_accounts_button);
        mCompareAccountsButton.setOnClickListener(mItemsClickListener);
        findViewById(R.id.find_out_more_1_button).setOnClickListener(mItemsClickListener);
        findViewById(R.id.find_out_more_2_button).setOnClickListener(mItemsClickListener);
    }

    /**
     * One listener serves four views and dispatches on the view id; the share row only shows a
     * toast.
     */
    private View.OnClickListener mItemsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.share_result_via_email_layout) {
                Toast.makeText(CURRENT_ACTIVITY, "Share results has been clicked!", Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.compare_accounts_button) {
                compareSavingsAccounts();
            } else if (viewId == R.id.find_out_more_1_button) {
                // The product title is the account name resource with every newline-plus-space
                // sequence removed before the lookup.
                launchProductDescriptionPage(mResources.getString(R.string.saving_ac_comparison_ac_1).replaceAll("\n ", ""));
            } else if (viewId == R.id.find_out_more_2_button) {
                launchProductDescriptionPage(mResources.getString(R.string.saving_ac_comparison_ac_2).replaceAll("\n ", ""));
            }
        }
    };

    private AdapterView.OnItemSelectedListener mDurationItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Takes the text before the first space as the number, so an entry such as "6 months"
            // gives 6. An entry without a space makes indexOf return -1 and substring throw.
            String parsedNo = mSavingsAccountDurationArray[position].substring(0, mSavingsAccountDurationArray[position].indexOf(" ")).trim();
            mSavingAcDuration = Integer.parseInt(parsedNo);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Pressed Find out More button, compose the product title and family id parameters and launch the Product Description Activity
     *
     * @param productTitle
     */
    private void launchProductDescriptionPage(String productTitle) {
        // Looks the title up in the "bankaccounts" family of "Business". A hit opens the
        // description page through an internal link; a miss falls to the branches below.
        Product product = ProductService.getInstance().getProductInFamily("Business", "bankaccounts", productTitle);
        if (product != null) {

            StringBuffer sb = new StringBuffer();
            // Builds "?product_title=<escaped title>&family_id=bankaccounts" and appends it to the
            // PRODUCTDESC link.
            sb.append("?").append("product_title").append("=").append(AppInternalLinkage.CharEncoding.escape(productTitle));
            sb.append("&").append("family_id").append("=").append("bankaccounts");
            String intentParams = sb.toString();

            AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTDESC.getLink() + intentParams);
        } else {
            // If the service already holds content, the product is not in it and a download would
            // not help. Only an empty service triggers a download, and only when online.
            if (ProductService.getInstance().isContentReady()) {
                showErrorMessage(getResources().getString(R.string.requested_product_na));
            } else {
                // Product service does not hold any content. Perform a download
                if (isInternetConnectionAvailable()) {
                    downloadProductsFeed(productTitle);
                } else {
                    showErrorMessage(getResources().getString(R.string.sl_err_01_no_internet));
                }
            }
        }
    }

    /**
     * Loads the products feed and, when the data was refreshed, calls launchProductDescriptionPage
     * again with the same title. If the product is still missing and the service then reports
     * content ready, the not-available message shows instead of another download.
     */
    private void downloadProductsFeed(final String productTitle) {
        String testEnv = ActivityBase.getDefaultSecurePreference("test_env", "PROD");
        if (testEnv.length() == 0) {
            testEnv = "PROD";
        }
        ProductService.getInstance().setCurrentEnv(testEnv).setCurrentBrand(Values.BRAND_NAME);

        // In stub mode the feed is read from a bundled asset and passed to init. This path has no
        // completion callback and does not reopen the page.
        if (ProductService.getInstance().inStubMode()) {
            AssetManager as = getAssets();
            try {
                InputStream is = as.open("stg_productRoot_sample.txt");
                ProductService.getInstance().init(is);

            } catch (IOException e) {
                Environment.logError(TAG, e);
            }
        } else {
            try {

                ProductService.getInstance().init(CURRENT_ACTIVITY);
                ProductService.getInstance().loadProducts(CURRENT_ACTIVITY, new OnDataReceivedListener() {

                    @Override
                    public void onDataReceived(boolean bDataWasRefreshed) {
                        // The wait indicator is cleared whether or not the data was refreshed.
                        CURRENT_ACTIVITY.enableWait(false);

                        if (bDataWasRefreshed) {
                            launchProductDescriptionPage(productTitle);
                        } else {

                            showErrorMessage(getResources().getString(R.string.requested_product_na));
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception from init or loadProducts clears the wait indicator and shows the
                // not-available message.
                Environment.logError(TAG, e);
                CURRENT_ACTIVITY.enableWait(false);
                showErrorMessage(getResources().getString(R.string.requested_product_na));
            }
        }

    }

    /**
     * Rebuilds the result list from scratch on every call: all rows are removed and one row is
     * inflated per message/value pair. The flag can only make the result layout visible; false
     * leaves its visibility as it was.
     */
    private void populateSavingsComparisonResult(boolean showComparisonResultUI) {

        // Loads the templates only on first use; compareSavingsAccounts reloads them itself before
        // each request.
        if (mSavingsAc1ComparisonContent == null) {
            mSavingsAc1ComparisonContent = getResources().getStringArray(R.array.savings_ac_comparison_items_array_1);
            mSavingsAc2ComparisonContent = getResources().getStringArray(R.array.savings_ac_comparison_items_array_2);
        }

        ViewGroup savingsAcComparisonResultLayout = (ViewGroup) findViewById(R.id.savings_ac_comparison_result_layout);

        if (showComparisonResultUI) {
            savingsAcComparisonResultLayout.setVisibility(View.VISIBLE);
        }

        ViewGroup savingsComparisonResultList = (ViewGroup) findViewById(R.id.savings_comparison_result_list_layout);
        savingsComparisonResultList.removeAllViews();

        // Content arrays hold message/value pairs, one row per pair
        for (int i = 0; i < mSavingsAc1ComparisonContent.length; i++) {
                // Each pass consumes two entries: i is the message, ++i is the value, and the
                // loop's own i++ moves to the next pair, so 12 entries give 6 rows, (0,1) through
                // (10,11). An odd length makes ++i read past the end, and the second array is read
                // at the same indexes, so it must be at least as long.
                View savingsComparisonResultListItem = inflater.inflate(R.layout.savings_ac_comparison_result_list_item, null);
                TextView tvItem = (TextView) savingsComparisonResultListItem.findViewById(R.id.item_1_msg_TV);
                tvItem.setText(mSavingsAc1ComparisonContent[i]);
                ((TextView) savingsComparisonResultListItem.findViewById(R.id.item_1_value_TV)).setText(mSavingsAc1ComparisonContent[++i]);

                ((TextView) savingsComparisonResultListItem.findViewById(R.id.item_2_msg_TV)).setText(mSavingsAc2ComparisonContent[i - 1]);
                ((TextView) savingsComparisonResultListItem.findViewById(R.id.item_2_value_TV)).setText(mSavingsAc2ComparisonContent[i]);

            savingsComparisonResultList.addView(savingsComparisonResultListItem);
        }
    }

    /**
     * Sends a request only when online and the deposit is a whole number from 1000 to 5000000
     * inclusive. Otherwise it shows an error popup and leaves any earlier results on screen.
     */
    protected void compareSavingsAccounts() {
        closeSoftInputKeyBoard();
        if (BCActivityBase.isInternetConnectionAvailable()) {

            // Both arrays are reloaded from resources before each request, because
            // responseReceived writes formatted values over the template entries and the next
            // format call needs the original templates.
            mSavingsAc1ComparisonContent = getResources().getStringArray(R.array.savings_ac_comparison_items_array_1);
            mSavingsAc2ComparisonContent = getResources().getStringArray(R.array.savings_ac_comparison_items_array_2);

            String openingDepString = mOpeningDepositET.getText().toString();
            try {

                // Text that is empty, non-numeric or beyond int range throws here and is treated
                // as a deposit of 0.
                mOpeningDeposit = Integer.parseInt(openingDepString);

            } catch (Exception ex) {
                mOpeningDeposit = 0;
            }

            // For example, "750" fails as below the minimum, "6000000" fails as above the maximum
            // and "2500" passes; empty text is also caught by the 0 fallback.
            if (openingDepString.isEmpty() || mOpeningDeposit <= 999 || mOpeningDeposit >= 5000001) {
                // The popup is posted 200 ms later on the current thread's looper. The message is
                // chosen from mOpeningDeposit at that time: 999 or less gives the minimum message,
                // anything else the maximum one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mOpeningDeposit <= 999) {
                            showErrorMessage(getResources().getString(R.string.ac_comparison_invalid_input_error_min));
                        } else {
                            showErrorMessage(getResources().getString(R.string.ac_comparison_invalid_input_error_max));
                        }
                    }
                }, 200);

            } else {
                enableWait(true);
                // The deposit is sent as the typed text and the term as its decimal string, along
                // with state, brand and tier read from string resources at start-up.
                mSavingsComparisonServiceInstance.requestSavingsComparisonDetails(mState, mBankBrand, openingDepString, "" + mSavingAcDuration, mTierID);
                // Once a request has been sent, the button shows the recalculate label and keeps
                // it.
                mCompareAccountsButton.setText(getResources().getString(R.string.recalculate));
            }
        } else {
            showErrorMessage(getResources().getString(R.string.sl_err_01_no_internet));
        }
    }

    /**
     * Parses the amount as a double and formats it with grouping and exactly two decimals:
     * "12345.6" gives "12,345.60", and "0.5" gives ".50" because all integer digits are optional.
     * Separators follow the default locale, and non-numeric text throws NumberFormatException.
     */
    public static String priceWithDecimal(String amount) {
        Double price = Double.parseDouble(amount);
        DecimalFormat formatter = new DecimalFormat("###,###,###.00");
        return formatter.format(price);
    }

    /**
     * Shows the given message in a popup notification
     *
     * @param message Message to display
     */
    private void showErrorMessage(String message) {
        // Both dialog buttons only hide the popup and trigger nothing further.
        showPopupMessageNotification(message, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
            @Override
            public void onDialogPositiveClick(UserInteractionAwareView userInteractionAwareView) {
                userInteractionAwareView.hide();
            }

            @Override
            public void onDialogNegativeClick(UserInteractionAwareView userInteractionAwareView) {
                userInteractionAwareView.hide();
            }
        });
    }

    @Override
    protected void onViewStart() {
        // The soft input mode is set to hidden before the base class start runs, so the keyboard
        // does not open when the screen appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onViewStart();
    }

    @Override
    protected boolean onViewBackPressed() {
        // Closes the keyboard first, then returns the base class result unchanged.
        closeSoftInputKeyBoard();
        return super.onViewBackPressed();
    }

    @Override
    protected void onViewNewIntent(Intent intent) {

    }

    @Override
    protected void onViewResumeFragments() {

    }

    @Override
    protected void onViewRestart() {

    }

    @Override
    protected void onViewPause() {

    }

    @Override
    protected void onViewDestroy() {

    }

    @Override
    protected void onViewLowMemory() {

    }

    @Override
    public void setNearestBranch(String nearestBranch) {
        // The branch view may be missing from the layout, so a null lookup is skipped.
        TextView nearestBusinessBranchTV = (TextView) findViewById(R.id.nearest_business_branch_TV);
        if (nearestBusinessBranchTV != null) {
            nearestBusinessBranchTV.setText(nearestBranch);
        }
    }

    @Override
    public void setNearestATM(String nearestATM) {

    }

    /**
     * Receives results for requests sent by compareSavingsAccounts: item 0 fills the first
     * account's array and item 1 the second's.
     */
    SavingsComparisonBuilder.SavingsComparisonResponseReceivedListener mSavingsComparisonResponseReceivedListener = new SavingsComparisonBuilder.SavingsComparisonResponseReceivedListener() {
        @Override
        public void responseReceived(SavingsComparisonDataItem[] arSavingsComparisonDataItem) {
            // A null array or a null second item signals a failed request. Otherwise the code
            // reads items 0 and 1, one for each compared account.
            if (arSavingsComparisonDataItem != null && arSavingsComparisonDataItem[1] != null) {

                // The disclaimer from item 1 is passed to setUpTermsAndConditions, which builds
                // its text from the savings_comparison_tnc resource.
                String disclaimer = null;
                if (arSavingsComparisonDataItem[1] != null) {
                    disclaimer = arSavingsComparisonDataItem[1].getDisclaimer();
                }

                // Only the interest rate and amount at maturity items are updated

                mSavingsAc1ComparisonContent[INTEREST_RATE_ITEM_INDEX] = String.format(mSavingsAc1ComparisonContent[INTEREST_RATE_ITEM_INDEX], arSavingsComparisonDataItem[0].getInterestRate());
                // Each template is filled with String.format. The maturity amount is first run
                // through priceWithDecimal and then given a dollar sign, so "5250.5" with a "%s"
                // template becomes "$5,250.50".
                String formattedAmountAtMaturity = SavingsAccountComparisonActivity.priceWithDecimal(arSavingsComparisonDataItem[0].getAmountAtMaturity());
                mSavingsAc1ComparisonContent[AMOUNT_AT_MATURITY_ITEM_INDEX] = DOLLAR_SIGN + String.format(mSavingsAc1ComparisonContent[AMOUNT_AT_MATURITY_ITEM_INDEX], formattedAmountAtMaturity);

                // The same two updates for the second account, read from item 1.
                mSavingsAc2ComparisonContent[INTEREST_RATE_ITEM_INDEX] = String.format(mSavingsAc2ComparisonContent[INTEREST_RATE_ITEM_INDEX], arSavingsComparisonDataItem[1].getInterestRate());
                formattedAmountAtMaturity = SavingsAccountComparisonActivity.priceWithDecimal(arSavingsComparisonDataItem[1].getAmountAtMaturity());
                mSavingsAc2ComparisonContent[AMOUNT_AT_MATURITY_ITEM_INDEX] = DOLLAR_SIGN + String.format(mSavingsAc2ComparisonContent[AMOUNT_AT_MATURITY_ITEM_INDEX], formattedAmountAtMaturity);

                // Redraws the rows with the result layout forced visible, rebuilds the terms view,
                // then clears the wait indicator.
                populateSavingsComparisonResult(true);
                setUpTermsAndConditions(disclaimer);
                BCActivityBase.enableWait(false);

            } else {
                // We had an error processing the request
                BCActivityBase.enableWait(false);
                // On failure the result layout is hidden, so earlier results disappear and the
                // service error popup is shown.
                findViewById(R.id.savings_ac_comparison_result_layout).setVisibility(View.GONE); // Hide the comparison result UI

                showErrorMessage(getResources().getString(R.string.ac_comparison_service_error));
            }
        }
    };
}
