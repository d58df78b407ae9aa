package org.telratro.base.businessconnect.ui.fragment.help;

import android.support.v4.app.Fragment;

/**
 * Help page of the login selector (FRAGMENT_LOGIN_HELP). Its content comes with the logon screens.
 */
public class LoginHelpFragment extends Fragment {
}
