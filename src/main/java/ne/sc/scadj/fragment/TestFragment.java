/*
 * Test screen with a single button that shows a short toast when tapped; the fragment itself is
 * the button's click handler.
 */
package ne.sc.scadj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ne.sc.scadj.R;
import ne.sc.scadj.util.ToastUtil;

public class TestFragment extends Fragment implements View.OnClickListener{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_fragment, container, false);

        // The button must exist in the inflated layout, or the setOnClickListener call below fails
        // with a null reference.
        Button button = view.findViewById(R.id.bt_back);
        button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the button's id is handled, and any other id falls to the empty default.
        switch (v.getId()){
            case R.id.bt_back:
                ToastUtil.showTextToast(v.getContext(), "fanhui");
                break;
            default:
                break;
        }
    }
}
