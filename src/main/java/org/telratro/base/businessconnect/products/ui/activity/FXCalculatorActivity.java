/*
 * Runs a foreign-exchange calculator screen with two linked amount boxes, a currency spinner, a
 * transaction-type spinner, buying/selling toggles, a major-currencies list and terms text.
 * onViewCreate either uses the rates already held by FXRatesService or calls loadFXRatesFeed,
 * whose listener later calls setUpUIComponents. setUpUIComponents finds the views and wires every
 * listener, so it must run before any handler can fire. Taps, selections and edits update shared
 * state: direction, transaction type, amount, selected index and the two editing flags. The
 * spinner and list are then rebuilt, and the other box is recomputed from the rate shown in the
 * selected spinner row.
 */
package org.telratro.base.businessconnect.products.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.util.NetworkCheck;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.ContactUsBaseActivity;
import org.telratro.base.businessconnect.pojo.FXRateItem;
import org.telratro.base.businessconnect.ui.adapter.FXRatesListAdapter;
import org.telratro.base.businessconnect.ui.adapter.FXRatesSpinnerAdapter;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.morrello.data.fxrate.FXCurrencyItem;
import org.telratro.morrello.proxy.OnDataReceivedListener;
import org.telratro.morrello.service.FXRatesService;
import org.telratro.morrello.service.ProductService;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * This controller is used to load and show FX Calculator screen
 */
public class FXCalculatorActivity extends ContactUsBaseActivity {
    /**
     * Tag passed to Environment.logError when the feed load throws.
     */
    private static final String TAG = FXCalculatorActivity.class.getSimpleName();
    private Resources mResources;
    private ViewGroup mCurrenciesListLayout;
    private String mMorelloProductsCSS;
    private View mFXCalculatorScreenLayout;
    private EditText mFXCurrencyAmountET;
    private EditText mFXEqulentCurrencyAmountET;
    private TextView mFXEqualAvailableTV;
    private TextView mFXNotAvailableTV;
    private TextView mTnCTextView;

    private Spinner mCurrenciesSpinner;
    private Spinner mTransactionTypeSpinner;
    private TextView mFXBuyingTV;
    private TextView mFXSellingTV;
    private WebView mTermsAndConditionsWebView;

    private FXRatesSpinnerAdapter mFXRatesSpinnerAdapter;

    /**
     * This variable holds the information about currently selected FX currency index
     */
    private int mSelectedCurrencyIndex = -1;

    /**
     * Maps a currency code to a drawable id looked up as "flag_" plus the lower-cased code, e.g.
     * "USD" to flag_usd; getIdentifier gives 0 when no such drawable exists.
     */
    private Map<String, Integer> mFlagIdsMap = new HashMap<>();

    /**
     * Rates list from FXRatesService; null means the rates are not loaded yet, and its order fixes
     * the spinner positions.
     */
    private List<FXCurrencyItem> mFXCurrencyRatesList;

    /**
     * Rebuilt from scratch on every setUpCurrenciesSpinnerUI call and handed to the spinner
     * adapter.
     */
    private List<FXRateItem> mApprovedCountiesFXRatesList;

    /**
     * Direction passed to getFXRateForTransferType; starts as buying and is flipped only by the
     * buying/selling taps.
     */
    private boolean mIsBuyingCurrency = true;
    private FXRatesService mFXRatesService = null;
    /**
     * Indexed by the transaction-type spinner position, so its order must match the
     * fx_transaction_types resource; index 1 matches the spinner's initial setSelection(1).
     */
    private final String[] TRANSACTION_TYPES_ARRAY = {"tt", "notes", "cheques"};
    private String mFXSelectedTransactionType = TRANSACTION_TYPES_ARRAY[1];
    /**
     * Last amount parsed from either box; it is truncated to int for the terms lookup, e.g. 250.75
     * becomes 250.
     */
    private double mFXSelectedTransactionAmount = 1;

    /**
     * Record which box the user is driving; they pick the box the recalculation reads from and
     * stop each box's programmatic update from re-triggering the other watcher.
     */
    private boolean mIsEditingInLHSCurrencyBox = false;
    private boolean mIsEditingInRHSCurrencyBox = false;

    /**
     * Footer helper attached to the same scroll view that holds the calculator.
     */
    private ProductsFooterManager mFooterManager;

    /**
     * A helper method to load CMS managed FX rates.
     */
    private void loadFXRatesFeed() {
        // Without a network only an error is shown and the screen stays hidden.
        if (NetworkCheck.isConnectedToNetwork(this)) {
            // The wait indicator is cleared by the data listener on success, or below if init
            // throws.
            ActivityBase.enableWait(true);
            try {
                // Completion arrives asynchronously in mOnDataReceivedListener, which builds the
                // UI.
                FXRatesService.getInstance().init(CURRENT_ACTIVITY, mOnDataReceivedListener);
                // CSS is read again here because the read in onViewCreate may have thrown before
                // this point.
                mMorelloProductsCSS = ProductService.getInstance().getMorelloProductsCSS();
            } catch (Exception e) {
                Environment.logError(TAG, e);
                ActivityBase.enableWait(false);
            }
        } else {
            showErrorMessage(getResources().getString(R.string.sl_err_01_no_internet), true);
        }
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        AnalyticsManager.track(CURRENT_ACTIVITY, "Tools-FxCalculator");
        mResources = getResources();

        // The calculator stays hidden until rates are available, either already cached or loaded.
        mFXCalculatorScreenLayout = findViewById(R.id.fx_calc_scrollview);
        mFXCalculatorScreenLayout.setVisibility(View.GONE);

        setUpTitleBar();
        setScreenTitle(mResources.getString(R.string.fx_calc_title));

        try {
            mMorelloProductsCSS = ProductService.getInstance().getMorelloProductsCSS();
            mFXRatesService = FXRatesService.getInstance();
            mFXCurrencyRatesList = mFXRatesService.getAllCurrenciesList();
            // A null list means no rates yet, so a load is started; otherwise the UI is built at
            // once.
            if (mFXCurrencyRatesList == null) {
                loadFXRatesFeed();
            } else {
                mFXCalculatorScreenLayout.setVisibility(View.VISIBLE);
                setUpUIComponents();
            }
        } catch (Exception e) {
            // Any exception from the services also falls back to a fresh feed load.
            Environment.logError(e);
            loadFXRatesFeed();
        }
    }

    @Override
    protected void onViewResume() {

    }

    @Override
    protected void onViewStart() {
        // Keeps the soft keyboard hidden when the screen starts, before the base class runs its
        // start logic.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onViewStart();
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
    protected void onViewNewIntent(Intent intent) {

    }

    @Override
    protected void onViewLowMemory() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.fx_calculator_layout;
    }

    @Override
    protected void onViewResumeFragments() {

    }

    @Override
    public void setNearestATM(String nearestATM) {

    }

    @Override
    public void setNearestBranch(String nearestBranchMsg) {
        // The text is set only when the layout contains the branch view.
        TextView nearestBusinessBranchTV = (TextView) findViewById(R.id.nearest_business_branch_TV);
        if (nearestBusinessBranchTV != null) {
            nearestBusinessBranchTV.setText(nearestBranchMsg);
        }
    }

    /**
     * A helper method to set FX Rates data received UI items
     */
    private void setUpUIComponents() {
        // The same timestamp text is used as content description so screen readers announce it.
        String lastUpdateTimeStamp = mFXRatesService.getFXRatesUpdateTimeStamp();
        TextView lastUpdateTimeTV = (TextView) findViewById(R.id.last_update_time_TV);
        lastUpdateTimeTV.setText(mResources.getString(R.string.fx_rates_updated_on, lastUpdateTimeStamp));
        lastUpdateTimeTV.setContentDescription(mResources.getString(R.string.fx_rates_updated_on, lastUpdateTimeStamp));
        setScreenTitle(mResources.getString(R.string.fx_calc_title));

        View footerLayoutContainer = findViewById(R.id.fx_calc_scrollview);
        mFooterManager = new ProductsFooterManager(CURRENT_ACTIVITY, (ViewGroup) footerLayoutContainer);
        mTermsAndConditionsWebView = (WebView) findViewById(R.id.terms_conditions_WV);
        // Runs before the amount boxes are wired, so it uses the defaults: type "notes" and amount
        // 1.
        setTnCForCurrentSelection();

        mFXCurrencyAmountET = (EditText) findViewById(R.id.fx_currency_amount_ET);
        mFXEqulentCurrencyAmountET = (EditText) findViewById(R.id.fx_equlent_currency_amount_ET);
        mFXEqualAvailableTV = (TextView) findViewById(R.id.fx_equal_TV);
        mFXNotAvailableTV = (TextView) findViewById(R.id.fx_not_available_TV);
        mFXCurrencyAmountET.setOnEditorActionListener(mCurrencyEditTextKeyListener);
        mFXCurrencyAmountET.addTextChangedListener(mFXLHSBoxTextWatcher);
        mFXCurrencyAmountET.setOnFocusChangeListener(mFXCurrencyBoxesFocusListener);
        // Each box accepts up to 9 integer digits and 4 decimal digits; see PriceInputFilter.
        mFXCurrencyAmountET.setFilters(new InputFilter[]{new PriceInputFilter(4)});

        mFXEqulentCurrencyAmountET.setOnEditorActionListener(mCurrencyEditTextKeyListener);
        mFXEqulentCurrencyAmountET.addTextChangedListener(mFXRHSBoxTextWatcher);
        mFXEqulentCurrencyAmountET.setOnFocusChangeListener(mFXCurrencyBoxesFocusListener);
        mFXEqulentCurrencyAmountET.setFilters(new InputFilter[]{new PriceInputFilter(4)});

        String[] approvedCurrencies = mResources.getStringArray(R.array.fx_flags_list_identifier);
        for (int i = 0; i < approvedCurrencies.length; i++) {
            // The locale comes from Environment, so the resource name is lower-cased the same way
            // on every call.
            mFlagIdsMap.put(approvedCurrencies[i], mResources.getIdentifier("flag_" + approvedCurrencies[i].toLowerCase(Environment.getLocale()), "drawable", this.getPackageName()));
        }
        mCurrenciesSpinner = (Spinner) findViewById(R.id.currencies_spinner);
        mCurrenciesSpinner.setOnItemSelectedListener(mSpinnerItemsSelectedListener);

        mTransactionTypeSpinner = (Spinner) findViewById(R.id.transcation_type_spinner);
        ArrayAdapter transcriptionTypesAdapter = new ArrayAdapter(CURRENT_ACTIVITY, R.layout.fx_transaction_type_spinner_item,
                mResources.getStringArray(R.array.fx_transaction_types));
        mTransactionTypeSpinner.setAdapter(transcriptionTypesAdapter);
        // Position 1 matches the default transaction type stored in mFXSelectedTransactionType.
        mTransactionTypeSpinner.setSelection(1);
        mTransactionTypeSpinner.setOnItemSelectedListener(mTransactionTypeItemsSelectedListener);

        // The spinner, list, toggles and font fitting are set up only when a rates list exists.
        if (mFXCurrencyRatesList != null) {
            setUpCurrenciesSpinnerUI();
            setUpMajorCurrenciesListUI();
            setUpItemsClickListener();
            getBestFitFontSize(mFXCurrencyAmountET);
            getBestFitFontSize(mFXEqulentCurrencyAmountET);
        }
    }

    private void setTnCForCurrentSelection() {
        // The amount is cast to int, so fractional amounts are dropped before the service picks
        // the terms.
        String termsAndConditions = mFXRatesService.getTnCForCurrentSelection(mFXSelectedTransactionType, (int) mFXSelectedTransactionAmount);
        if (termsAndConditions != null) {
            // A fixed bank name in the terms text is replaced by the bank_name string resource.
            termsAndConditions = termsAndConditions.replace("St.George", mResources.getString(R.string.bank_name));
        }
        // The WebView path is used only when the CSS string is longer than 100 characters;
        // otherwise the terms go into a plain TextView.
        if (mMorelloProductsCSS != null && mMorelloProductsCSS.length() > 100) {
            mTermsAndConditionsWebView.setVisibility(View.VISIBLE);
            // Wraps the terms in a full HTML page with the product CSS inline and the content
            // inside a div of class "terms".
            String processedHTMLContent = "<!DOCTYPE html> <html><head>  <meta http-equiv=\"Content-Type\" " +
                    "content=\"text/html; charset=utf-8\"><meta name=\"viewport\" content=" +
                    "\"width=device-width, initial-scale=1.0, user-scalable=0, " +
                    "minimum-scale=1.0, maximum-scale=1.0\"> <meta name=\"apple-mobile-web-app-capable\" " +
                    "content=\"yes\"> <meta name=\"apple-mobile-web-app-status-bar-style\" " +
                    "content=\"black\"><style>" + mMorelloProductsCSS + "</style></head>" +
                    "<body style=\"margin: 0; padding: 0\"><div class=\"terms\">"
            + termsAndConditions + "</div></body></html>";
            mTermsAndConditionsWebView.loadDataWithBaseURL(null, processedHTMLContent, "text/html", "UTF-8", null);
            // The loaded page is reloaded once, 350 ms after loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTermsAndConditionsWebView.reload();
                }
            }, 350);
        } else {
            // Fallback path: the terms HTML is rendered through Html.fromHtml into a TextView.
            mTnCTextView = (TextView) findViewById(R.id.terms_conditions_TV);
            mTnCTextView.setText(Html.fromHtml(termsAndConditions));
            mTnCTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A helper method to process FX Rates data received from CMS
     */
    private void setUpCurrenciesSpinnerUI() {
        // Builds one item per currency, with position i and the rate for the current type and
        // direction.
        int fxCurrenciesRatesListSize = mFXCurrencyRatesList.size();
        mApprovedCountiesFXRatesList = new ArrayList<>();
        mApprovedCountiesFXRatesList.clear();
        for (int i = 0; i < fxCurrenciesRatesListSize; i++) {
            FXCurrencyItem fxCurrencyItem = mFXCurrencyRatesList.get(i);
            // Stays -1 when the map has no entry for the code: get returns null, unboxing it
            // throws, and the catch leaves -1.
            int drawableId = -1;

            try {
                drawableId = mFlagIdsMap.get(fxCurrencyItem.getCurrencyCode());
            } catch (Exception ex) {

            }

            FXRateItem fxRatesListItem = new FXRateItem(i, fxCurrencyItem.getCurrencyCode(),
                    mFXRatesService.getFXRateForTransferType((fxCurrencyItem.getCurrencyCode()),
                            mFXSelectedTransactionType, mIsBuyingCurrency), drawableId);

            // Duplicates, as judged by FXRateItem.equals, are skipped.
            if (!mApprovedCountiesFXRatesList.contains(fxRatesListItem)) {
                mApprovedCountiesFXRatesList.add(fxRatesListItem);
            }
        }

        // The first call creates the adapter; later calls only swap its data set so the spinner
        // keeps its adapter.
        if (mFXRatesSpinnerAdapter == null) {
            mFXRatesSpinnerAdapter = new FXRatesSpinnerAdapter(CURRENT_ACTIVITY, mApprovedCountiesFXRatesList);
            mCurrenciesSpinner.setAdapter(mFXRatesSpinnerAdapter);
            mCurrenciesSpinner.setOnItemSelectedListener(mSpinnerItemsSelectedListener);
        } else {
            mFXRatesSpinnerAdapter.setDataSet(mApprovedCountiesFXRatesList);
        }
        // -1 means nothing was chosen yet, so the USD row becomes the default;
        // getDefaultCurrencyItemIndex returns -1 when no USD row exists.
        if (mSelectedCurrencyIndex == -1) {
            mSelectedCurrencyIndex = getDefaultCurrencyItemIndex();
        }
        mCurrenciesSpinner.setSelection(mSelectedCurrencyIndex);
        // After 400 ms the other box is recomputed from the box being driven: the right box if
        // mIsEditingInRHSCurrencyBox is set, else the left box.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                calculateTheEqualentAmount(mIsEditingInRHSCurrencyBox ? mFXEqulentCurrencyAmountET : mFXCurrencyAmountET);
            }
        }, 400);
    }

    /**
     * Returns the first index whose code equals "USD" ignoring case, or -1 when the list is null
     * or has no such code.
     */
    private int getDefaultCurrencyItemIndex() {
        if (mFXCurrencyRatesList != null) {
            int fxCurrencyItemsListSize = mFXCurrencyRatesList.size();
            for (int i = 0; i < fxCurrencyItemsListSize; i++) {
                if (mFXCurrencyRatesList.get(i).getCurrencyCode().equalsIgnoreCase("USD")) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void calculateTheEqualentAmount(TextView anchor) {
        // The rate is parsed from the selected spinner row's text, not fetched from the service;
        // with no selected row nothing happens.
        View view = mCurrenciesSpinner.getSelectedView();
        if (view != null) {
            TextView fxRateTV = (TextView) view.findViewById(R.id.fx_rate_tv);
            try {
                if (anchor.getId() == R.id.fx_currency_amount_ET) {
                    // Left box drives: right = rate × left, e.g. rate 0.65 and 100 give "65.0000".
                    double totalAmountAfterFXCalc = Double.parseDouble(fxRateTV.getText().toString())
                            * Double.parseDouble(mFXCurrencyAmountET.getText().toString());
                    DecimalFormat df = new DecimalFormat("0.0000");
                    // While the left box drives, the right watcher ignores this setText because
                    // mIsEditingInLHSCurrencyBox is true.
                    mFXEqulentCurrencyAmountET.setText("" + df.format(totalAmountAfterFXCalc));
                } else if (anchor.getId() == R.id.fx_equlent_currency_amount_ET) {
                    // Right box drives: left = right ÷ rate, e.g. 65 ÷ 0.65 gives "100.0000".
                    double totalAmountAfterFXCalc = Double.parseDouble(mFXEqulentCurrencyAmountET.getText().toString())
                            /
                            Double.parseDouble(fxRateTV.getText().toString());
                    DecimalFormat df = new DecimalFormat("0.0000");
                    mFXCurrencyAmountET.setText("" + df.format(totalAmountAfterFXCalc));
                }

                mFXEqulentCurrencyAmountET.setVisibility(View.VISIBLE);
                mFXNotAvailableTV.setVisibility(View.GONE);
                mFXEqualAvailableTV.setVisibility(View.VISIBLE);
                mFXCurrencyAmountET.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                mFXEqulentCurrencyAmountET.setVisibility(View.GONE);
                mFXNotAvailableTV.setText("Not available for this currency");
                mFXNotAvailableTV.setVisibility(View.VISIBLE);
                mFXCurrencyAmountET.setVisibility(View.VISIBLE);
                mFXEqualAvailableTV.setVisibility(View.GONE);
            }
            // Refits only the right box, which changes on the left-box path.
            getBestFitFontSize(mFXEqulentCurrencyAmountET);
        }
    }

    /**
     * A helper method to process the Major Currency feed recd from CMS
     */
    private void setUpMajorCurrenciesListUI() {
        // Builds one row per code in fx_major_currencies_array with the rate for the current type
        // and direction, and no flag id.
        mCurrenciesListLayout = (ViewGroup) findViewById(R.id.fx_rates_list_layout);
        String[] majorCurrencies = mResources.getStringArray(R.array.fx_major_currencies_array);
        List<FXRateItem> fxRatesList = new ArrayList<>();
        for (int i = 0; i < majorCurrencies.length; i++) {
            FXRateItem fxRatesListItem = new FXRateItem(i, majorCurrencies[i],
                    mFXRatesService.getFXRateForTransferType(majorCurrencies[i], mFXSelectedTransactionType, mIsBuyingCurrency));
            fxRatesList.add(fxRatesListItem);
        }

        FXRatesListAdapter fxRatesListAdapter = new FXRatesListAdapter();
        fxRatesListAdapter.getFXRatesListView(CURRENT_ACTIVITY, mCurrenciesListLayout, fxRatesList);

        // Asks the list container for a new layout 100 ms after the adapter fills it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrenciesListLayout.requestLayout();
            }
        }, 100);
    }

    /**
     * The buying and selling labels and the share row all use mItemsClickListener.
     */
    private void setUpItemsClickListener() {
        mFXBuyingTV = (TextView) findViewById(R.id.fx_buying_tv);
        mFXSellingTV = (TextView) findViewById(R.id.fx_selling_tv);
        mFXBuyingTV.setOnClickListener(mItemsClickListener);
        mFXSellingTV.setOnClickListener(mItemsClickListener);

        findViewById(R.id.share_result_via_email_layout).setOnClickListener(mItemsClickListener);

    }

    /**
     * This method is used to size the FX Calculator Edit Texts whenever the value changes
     * so as to display in best fit inside the Edit box
     */
    protected void getBestFitFontSize(final TextView textView) {
        // After 50 ms, measures the text width in pixels against the view width; the base size is
        // 26 sp.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float mResizedFontSize = (float) 1.0;
                Paint textPaint = textView.getPaint();
                Rect bounds = new Rect();
                int widgetWidth = textView.getWidth();
                String textToBeMeasured = textView.getText().toString();
                textPaint.getTextBounds(textToBeMeasured, 0, textToBeMeasured.length(), bounds);
                int width = bounds.width();
                float currentFontSize;

                // Shrinks while the text is wider than the view minus 30 px, scaling the base by
                // 0.05 each step: 26 sp, then 24.7 sp, then 23.4 sp.
                if (widgetWidth > 30 && width > widgetWidth - 30) {
                    while (width > widgetWidth - 30) {
                        textPaint.getTextBounds(textToBeMeasured, 0, textToBeMeasured.length(), bounds);
                        mResizedFontSize = mResizedFontSize - 0.05f;
                        currentFontSize = mResizedFontSize * 26f;
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
                        width = bounds.width();
                    }
                } else if (mResizedFontSize <= 1.0 && (width < widgetWidth - 50)) {
                    currentFontSize = mResizedFontSize * 26f;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
                    getBestFitFontSize(textView);
                }
            }
        }, 50);
    }

    /**
     * Rejects an edit when the text it would produce does not match the price pattern.
     */
    private class PriceInputFilter implements InputFilter {
        Pattern moPattern;

        public PriceInputFilter(int aiMinorUnits) {
            // With minor units 4: one to nine digits, then an optional "." with up to four digits;
            // e.g. "123.4567" passes and "123.45678" fails. The alternatives after it also accept
            // an empty string or a lone ".".
            moPattern = Pattern.compile("[0-9]{1,9}+((\\.[0-9]{0,"
                    + aiMinorUnits + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The candidate text is the old text up to dstart, then the inserted source, then the
            // old text from dend.
            String lsInsert = "";
            String lsEnd;
            String lsStart;
            String lsText = dest.toString();
            if (lsText.length() > 0) {
                lsStart = lsText.substring(0, dstart);
                if (source != "")
                    lsInsert = source.toString();

                lsEnd = lsText.substring(dend);
                lsText = lsStart + lsInsert + lsEnd;
            }

            Matcher loMatcher = moPattern.matcher(lsText);
            // Returning null keeps the edit as typed, and returning "" drops it.
            return !loMatcher.matches() ? ""
                    : null;
        }
    }

    /**
     * A listener for FX Rates CMS Managed content data load/operation failed
     */
    private OnDataReceivedListener mOnDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(boolean isDataReceivedSuccessfully) {
            // On success the rates are re-read, the UI is built, the screen is shown and the wait
            // indicator is cleared; on failure a timeout error is shown.
            if (isDataReceivedSuccessfully) {
                // Download is successful
                mFXRatesService = FXRatesService.getInstance();
                mFXCurrencyRatesList = mFXRatesService.getAllCurrenciesList();
                setUpUIComponents();
                mFXCalculatorScreenLayout.setVisibility(View.VISIBLE);
                ActivityBase.enableWait(false);
            } else {
                showErrorMessage(getResources()
                        .getString(R.string.sl_err_03_time_out), true);
            }
        }
    };

    /**
     * A UI Items tap listener
     */
    private View.OnClickListener mItemsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_result_via_email_layout:
                    break;
                // Highlights buying, then rebuilds the spinner and list with buying rates.
                case R.id.fx_buying_tv:
                    mIsBuyingCurrency = true;

                    mFXBuyingTV.setBackgroundColor(mResources.getColor(R.color.ftue_1_title_color));
                    mFXSellingTV.setBackgroundColor(mResources.getColor(R.color.transparent));

                    mFXBuyingTV.setTextColor(mResources.getColor(R.color.input_box_text_color));
                    mFXSellingTV.setTextColor(mResources.getColor(R.color.nr_main_font_color));

                    // Re-load the dropdown items now.
                    setUpCurrenciesSpinnerUI();
                    setUpMajorCurrenciesListUI();
                    break;
                // Mirror of the buying case: highlights selling and rebuilds with selling rates.
                case R.id.fx_selling_tv:
                    mIsBuyingCurrency = false;

                    mFXSellingTV.setBackgroundColor(mResources.getColor(R.color.ftue_1_title_color));
                    mFXBuyingTV.setBackgroundColor(mResources.getColor(R.color.transparent));

                    mFXSellingTV.setTextColor(mResources.getColor(R.color.input_box_text_color));
                    mFXBuyingTV.setTextColor(mResources.getColor(R.color.nr_main_font_color));

                    // Re-load the dropdown items now.
                    setUpCurrenciesSpinnerUI();
                    setUpMajorCurrenciesListUI();
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener mSpinnerItemsSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the position so later rebuilds keep this currency selected instead of the USD
            // default.
            mSelectedCurrencyIndex = parent.getSelectedItemPosition();
            setUpCurrenciesSpinnerUI();
            setUpMajorCurrenciesListUI();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener mTransactionTypeItemsSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position indexes TRANSACTION_TYPES_ARRAY; the terms, spinner and list
            // are refreshed for the new type.
            mFXSelectedTransactionType = TRANSACTION_TYPES_ARRAY[parent.getSelectedItemPosition()];
            setTnCForCurrentSelection();
            setUpCurrenciesSpinnerUI();
            setUpMajorCurrenciesListUI();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    private TextView.OnEditorActionListener mCurrencyEditTextKeyListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // On Done, hides the keyboard, marks the edited box as the driver and parses its
            // amount; unparseable text resets the amount to 1 and the box to "1.00".
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                closeSoftInputKeyBoard();
                try {
                    if (v.getId() == R.id.fx_equlent_currency_amount_ET) {
                        mIsEditingInLHSCurrencyBox = false;
                        mIsEditingInRHSCurrencyBox = true;
                    } else {
                        mIsEditingInLHSCurrencyBox = true;
                        mIsEditingInRHSCurrencyBox = false;
                    }
                    mFXSelectedTransactionAmount = Double.parseDouble(v.getText().toString());
                } catch (Exception ex) {
                    mFXSelectedTransactionAmount = 1;
                    v.setText("1.00");
                }
                // Recomputes the other box, refreshes the terms for the new amount, then refits
                // the left box.
                calculateTheEqualentAmount(v);
                setTnCForCurrentSelection();
                getBestFitFontSize(mFXCurrencyAmountET);
                return true;
            } else if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                getBestFitFontSize(mFXCurrencyAmountET);
            }
            return false;
        }
    };

    private View.OnFocusChangeListener mFXCurrencyBoxesFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing the left box makes it the driver; losing focus clears only its flag.
            // Focusing the right box sets only the right flag, so moving from left to right leaves
            // left false and right true.
            if (v.getId() == R.id.fx_currency_amount_ET) {
                if (hasFocus) {
                    mIsEditingInLHSCurrencyBox = true;
                    mIsEditingInRHSCurrencyBox = false;
                } else {
                    mIsEditingInLHSCurrencyBox = false;
                }
            } else {
                if (hasFocus) {
                    mIsEditingInRHSCurrencyBox = true;
                }
            }
        }
    };

    /**
     * Key listener for the currency Edit box in Left hand side. This would look out for the enter of data
     * in the currency Edit
     */
    private TextWatcher mFXLHSBoxTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only while the left box drives, so setText calls from the right-box path do not
            // loop back.
            if (mIsEditingInLHSCurrencyBox) {
                try {
                    mFXSelectedTransactionAmount = Double.parseDouble(mFXCurrencyAmountET.getText().toString());
                    calculateTheEqualentAmount(mFXCurrencyAmountET);
                    setTnCForCurrentSelection();
                    getBestFitFontSize(mFXCurrencyAmountET);
                    getBestFitFontSize(mFXCurrencyAmountET);
                } catch (Exception ex) {
                    // When the left text can't be parsed, e.g. the box was emptied, the right box
                    // is cleared; the right watcher ignores that because the left flag is still
                    // set.
                    mFXEqulentCurrencyAmountET.setText("");
                }
            }
        }
    };


    /**
     * Key listener for the currency Edit box in Right hand side. This would look out for the enter of data
     * in the currency Edit
     */
    private TextWatcher mFXRHSBoxTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reacts whenever the left box is not driving, including when neither box has focus.
            if (!mIsEditingInLHSCurrencyBox) {
                try {
                    // Parse failures are swallowed, so an empty or partial right box leaves the
                    // left box unchanged.
                    mFXSelectedTransactionAmount = Double.parseDouble(mFXEqulentCurrencyAmountET.getText().toString());
                    calculateTheEqualentAmount(mFXEqulentCurrencyAmountET);
                    setTnCForCurrentSelection();
                    getBestFitFontSize(mFXEqulentCurrencyAmountET);
                    getBestFitFontSize(mFXEqulentCurrencyAmountET);
                } catch (Exception ex) {

                }
            }
        }
    };
}
