/*
 * Fragment base that carries a package-visible field for the hosting FaceRecognizeActivity.
 */
package cn.lansatec.activity;

import android.app.Fragment;

public class BaseFragment extends Fragment{
	FaceRecognizeActivity activity;
}
