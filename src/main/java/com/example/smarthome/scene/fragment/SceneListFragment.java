/*
 * Shows the scene list taken from MyApplication, choosing one of two lists by type and one of two
 * list widgets by mode. In choose mode, a plain ListView with SceneChoseAdapter highlights the
 * tapped scene and reports it to OnSceneChoseListener. Otherwise, a DragDelListView with
 * SceneListAdapter forwards edit and delete actions to OnSceneEditClickListener, adding the type
 * on delete. The fragment must be built with newInstance so onCreate finds its arguments, and
 * updateList works only once onCreateView has created the adapter.
 */
package com.example.smarthome.scene.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.widget.draglistview.DragDelListView;
import com.example.smarthome.scene.adapter.SceneChoseAdapter;
import com.example.smarthome.scene.adapter.SceneListAdapter;
import com.example.smarthome.scene.entity.Scene;

import java.util.List;

/**
 * Description:
 *
 * 场景列表的Fragment，编辑模式下可以删或改，选择模式下为单选列表
 *
 */
public class SceneListFragment extends Fragment{

    /**
     * Values for the type argument. onCreate treats any value other than TYPE_YX_SCENE like
     * TYPE_WX_SCENE.
     */
    public static final int TYPE_YX_SCENE = 0;
    public static final int TYPE_WX_SCENE = 1;
    /**
     * Values for the mode argument. onCreateView treats any value other than MODE_CHOSE as edit
     * mode.
     */
    public static final int MODE_EDIT  = 0;
    public static final int MODE_CHOSE = 1;
    private Context context;
    private View view;
    private int type;
    private int mode;
    private List<Scene> sceneList;
    private BaseAdapter adapter;
    public OnSceneEditClickListener clickListener;
    public OnSceneChoseListener choseListener;
    private DragDelListView lv_list;
    private ListView lv_normal_list;
    /**
     * Id of the scene to show as selected in choose mode; it is null when the caller passes null.
     */
    private String cur_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless arguments were set, as newInstance does. Without them, the
        // next line throws NullPointerException.
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
        mode = bundle.getInt("mode");
        cur_id = bundle.getString("cur_id");
        if (type==TYPE_YX_SCENE){
            sceneList = MyApplication.getInstance().getYxSceneList();
        }else {
            sceneList = MyApplication.getInstance().getWxSceneList();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list,null);
        context = getActivity();
        lv_list = (DragDelListView) view.findViewById(R.id.lv_list);
        lv_normal_list = (ListView) view.findViewById(R.id.lv_normal_list);
        if (mode==MODE_CHOSE){
            lv_list.setVisibility(View.GONE);
            lv_normal_list.setVisibility(View.VISIBLE);
            adapter = new SceneChoseAdapter(context, sceneList,cur_id);
            lv_normal_list.setAdapter(adapter);
            lv_normal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is told first, then the adapter marks this scene's sce_id and
                    // redraws, so the highlight moves even when no listener is set.
                    Scene scene = sceneList.get(position);
                    if (choseListener!=null){
                        choseListener.onChose(scene);
                    }
                    ((SceneChoseAdapter)adapter).setSelect(scene.getSce_id());
                    adapter.notifyDataSetChanged();
                }
            });
        }else {
            lv_list.setVisibility(View.VISIBLE);
            lv_normal_list.setVisibility(View.GONE);
            adapter = new SceneListAdapter(context, sceneList);
            lv_list.setAdapter(adapter);
            ((SceneListAdapter) adapter).setSceneEditClickListener(new SceneListAdapter.SceneEditClickListener() {
                @Override
                public void onEdit(Scene scene) {
                    if (clickListener!=null){
                        clickListener.onEdit(scene);
                    }
                }

                @Override
                public void onDelete(Scene scene) {
                    if (clickListener!=null){
                        // Passes the fragment's type so the receiver knows whether the scene came
                        // from the yx list or the wx list.
                        clickListener.onDelete(scene,type);
                    }
                }
            });
        }

        return view;
    }

    public void updateList(){
        // Redraws the rows from the adapter's data. The adapter is null until onCreateView runs,
        // so an earlier call throws NullPointerException.
        adapter.notifyDataSetChanged();
    }

    // 创建Fragment，类型、模式和当前选中的场景id放入arguments
    public static final SceneListFragment newInstance(int type, int mode, String cur_id)
    {
        SceneListFragment f = new SceneListFragment();
        Bundle bdl = new Bundle(2);
        bdl.putInt("type", type);
        bdl.putInt("mode", mode);
        bdl.putString("cur_id", cur_id);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Listeners are read when a click happens, so one set after the view exists still receives
     * later clicks.
     */
    public void setOnSceneEditClickListener(OnSceneEditClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setOnSceneChoseClickListener(OnSceneChoseListener choseListener){
        this.choseListener = choseListener;
    }

    public interface OnSceneEditClickListener {
        void onEdit(Scene scene);
        void onDelete(Scene scene, int type);
    }

    public interface OnSceneChoseListener {
        void onChose(Scene scene);
    }

}
