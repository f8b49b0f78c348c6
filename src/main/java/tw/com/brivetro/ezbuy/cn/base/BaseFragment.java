package tw.com.brivetro.ezbuy.cn.base;

import android.support.v4.app.Fragment;

/**
 * The support Fragment every screen part extends.
 */
public class BaseFragment extends Fragment {
}
