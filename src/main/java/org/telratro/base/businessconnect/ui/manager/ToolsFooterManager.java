/*
 * Attaches one click listener to five buttons of a tools footer, and that listener answers each of
 * them with a short toast.
 */
package org.telratro.base.businessconnect.ui.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.telratro.base.businessconnect.R;

public class ToolsFooterManager {

    private Context mContext;
    
    public ToolsFooterManager(Context context, ViewGroup mToolsFooter) {
        mContext = context;
        
        // Each of the five views must exist in mToolsFooter, since the findViewById results are
        // used without a null check.
        mToolsFooter.findViewById(R.id.call_cr_button).setOnClickListener(mFooterItemsClickListener);
        mToolsFooter.findViewById(R.id.email_cr_button).setOnClickListener(mFooterItemsClickListener);
        mToolsFooter.findViewById(R.id.nearest_branch_layout).setOnClickListener(mFooterItemsClickListener);
        mToolsFooter.findViewById(R.id.share_result_via_email_tv).setOnClickListener(mFooterItemsClickListener);
        mToolsFooter.findViewById(R.id.info_imageview).setOnClickListener(mFooterItemsClickListener);
    }
    
    /**
     * Built as a field initializer, which runs before the constructor body, so it is non-null when
     * the constructor attaches it to the buttons.
     */
    private View.OnClickListener mFooterItemsClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; ids other than the five wired ones fall to the
            // empty default.
            switch (v.getId()) {
                case R.id.call_cr_button:
                    
                    Toast.makeText(mContext, "Add functionality to call to Customer Representative",
                            Toast.LENGTH_SHORT).show();

                    break;
                case R.id.email_cr_button:
                    
                    Toast.makeText(mContext, "Add functionality to send email to customer representative",
                            Toast.LENGTH_SHORT).show();
                    break;
                    
                case R.id.nearest_branch_layout:
                    
                    Toast.makeText(mContext, "Add functionality to launch handler for Nearest Business Branch ",
                            Toast.LENGTH_SHORT).show();
                    break;
                    
                case R.id.share_result_via_email_tv:

                    Toast.makeText(mContext, "Add functionality to Share results via Email",
                            Toast.LENGTH_SHORT).show();
                    break;
                    
                case R.id.info_imageview:
                    Toast.makeText(mContext, "Add functionality to launch Information Page",
                            Toast.LENGTH_SHORT).show();
                    break;
                    
                default:
            }
        }
    };
}
