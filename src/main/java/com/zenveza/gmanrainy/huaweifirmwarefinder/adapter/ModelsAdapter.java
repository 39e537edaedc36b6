/*
 * Shows a model list in a RecyclerView laid out by position: the current model at 0, a separator
 * at 1, an add-model button at 2 and saved models from 3 on. The list and the adapter live in
 * static fields so that a model row's long-click handler can remove its entry and notify the
 * adapter. onCreateViewHolder builds a holder for the type derived from the position, and
 * onBindViewHolder wires its handlers. A tap on a model opens FirmwareViewActivity for that model,
 * and the add button opens SelectModelActivity for a result, optionally after a warning dialog.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.activity.FirmwareViewActivity;
import com.zenveza.gmanrainy.huaweifirmwarefinder.activity.SelectModelActivity;
import com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ModelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Also read and changed by the long-click handler. The entries at indices 1 and 2 are never
     * shown as text, because those positions hold the separator and the add button.
     */
    public static List<String> modelsList;

    /**
     * The latest constructed instance; the long-click handler uses it to report removals.
     */
    public static ModelsAdapter adapter;

    final String TAG = "ModelsAdapter";

    /**
     * View types are chosen purely by position, as getItemViewType maps 0, 1 and 2 to the first
     * three types and everything later to MODELS_VIEW_TYPE.
     */
    public static final int CURRENT_MODEL_VIEW_TYPE = 0;
    public static final int SEPARATOR_VIEW_TYPE = 1;
    public static final int ADD_MODEL_BUTTON_VIEW_TYPE = 2;
    public static final int MODELS_VIEW_TYPE = 3;

    public static class ViewHolderAddButton extends RecyclerView.ViewHolder {

        View rootView;
        String trimModel;

        public ViewHolderAddButton(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public View getView(){
            return rootView;
        }

        /**
         * Casts the row's context to Activity, so this holder must be inflated under an Activity
         * context. The result comes back to that Activity with SelectModelActivity.REQUEST_CODE.
         */
        private void showSelectModelActivity(){
            ((Activity) rootView.getContext()).startActivityForResult(new Intent(rootView.getContext(), SelectModelActivity.class), SelectModelActivity.REQUEST_CODE);
        }

        /**
         * Installs the add button's click handler, which shows the warning dialog only while
         * PREF_DONT_SHOW_MODEL_ATTENTION reads false, its default when never written.
         */
        public void initialize(){
            if(rootView != null) {
                rootView.findViewById(R.id.add_model_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.prefReadBoolean(v.getContext(), SettingsConsts.PREF_DONT_SHOW_MODEL_ATTENTION, false)) {

                            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(v.getContext());

                            customAlertDialog.setTitle(R.string.attention_title)
                                    .setMessage(R.string.change_model_attention)
                                    .addCheckBox(R.string.dont_show_again, new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                            // Every tick change is written at once, so unticking
                                            // before OK stores false again, and the stored value
                                            // stays even if the user then picks Cancel.
                                            Utils.prefWrite(v.getContext(), SettingsConsts.PREF_DONT_SHOW_MODEL_ATTENTION, isChecked);
                                        }
                                    }).addButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is dismissed before SelectModelActivity starts;
                                    // Cancel has no listener of its own.
                                    customAlertDialog.dismiss();
                                    showSelectModelActivity();
                                }
                            }).addButton(R.string.cancel, null)
                                    .show();
                        } else showSelectModelActivity();
                    }
                });
            }
        }

    }

    public static class ViewHolderModel extends RecyclerView.ViewHolder {
        TextView textView;
        /**
         * Position of the last bind; it is -1 until initialize runs.
         */
        public int id = -1;

        public ViewHolderModel(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        /**
         * Replaces the click handler on each bind. The model sent as EXTRA_MODEL is the text
         * currently shown, not a value read from modelsList.
         */
        public void initialize(int i){
            id = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(textView.getContext(), FirmwareViewActivity.class);
                    intent.putExtra(FirmwareViewActivity.EXTRA_MODEL, textView.getText());
                    textView.getContext().startActivity(intent);
                }
            });
        }

        /**
         * Attached only by bindModelButton, at positions 3 and later, so the current model at
         * position 0 cannot be removed by a long press.
         */
        public void onLongClickInit(){
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The saved models are held as one comma-separated string, as the split below
                    // shows.
                    String default_models = Utils.prefRead(v.getContext(), SettingsConsts.PREF_DEFAULT_MODELS, null);
                    // With nothing stored, the press is still consumed, so no click follows, and
                    // the list stays untouched.
                    if(default_models == null || default_models.equals("")){
                        return true;
                    }

                    int removed = -1;
                    // Several stored models: with "A,B,C" and text "B", the remaining A and C are
                    // written back through Utils.listToString with a comma separator, and "B"
                    // leaves modelsList. If the text is not stored, neither the preference nor the
                    // list changes, and removed stays -1.
                    if(default_models.contains(",")) {
                        List<String> default_models_list = new LinkedList<>(Arrays.asList(default_models.split(",")));
                        if(default_models_list.remove(textView.getText().toString())) {
                            Utils.prefWrite(v.getContext(), SettingsConsts.PREF_DEFAULT_MODELS, Utils.listToString(default_models_list, ","));
                            removed = modelsList.indexOf(textView.getText());
                            modelsList.remove(textView.getText());
                        }
                    } else {
                        // A single stored model: the preference is cleared to an empty string
                        // whatever text this row shows, and the row's text is removed from
                        // modelsList.
                        Utils.prefWrite(v.getContext(), SettingsConsts.PREF_DEFAULT_MODELS, "");
                        removed = modelsList.indexOf(textView.getText());
                        modelsList.remove(textView.getText());
                    }

                    // The slide-out animation starts on this view, and notifyItemRemoved tells the
                    // static adapter which index was removed.
                    textView.startAnimation(AnimationUtils.makeOutAnimation(textView.getContext(), true));
                    adapter.notifyItemRemoved(removed);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }

    }

    public static class ViewHolderSeparator extends RecyclerView.ViewHolder {

        public View rootView;

        public ViewHolderSeparator(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    /**
     * Replaces the static list and the static adapter that all holders use.
     */
    public ModelsAdapter(List<String> modelsList) {
        this.modelsList = modelsList;
        adapter = this;
    }

    @Override
    public int getItemViewType(int position) {
        // With fewer than three list entries, only the leading types appear; for example, a list
        // of size 2 shows the current model and the separator.
        if(position == 0){
            return CURRENT_MODEL_VIEW_TYPE;
        } else if (position == 1){
            return SEPARATOR_VIEW_TYPE;
        } else if(position == 2){
            return ADD_MODEL_BUTTON_VIEW_TYPE;
        } else {
            return MODELS_VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including indices 1 and 2, which render as the separator and the add
        // button instead of text.
        return modelsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type rather than the position; the two agree because types
        // come from positions.
        if(holder.getItemViewType() == CURRENT_MODEL_VIEW_TYPE){
            bindDefaultModelButton(holder, position);
        } else if(holder.getItemViewType() == ADD_MODEL_BUTTON_VIEW_TYPE){
            bindAddButton(holder);
        } else if(holder.getItemViewType() == SEPARATOR_VIEW_TYPE){
            // the separator has nothing to bind
        } else bindModelButton(holder,position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Current-model and saved-model rows share the model_button layout and ViewHolderModel.
        // They differ only in whether bindModelButton adds the long-click handler.
        if(viewType == CURRENT_MODEL_VIEW_TYPE){
            return createModelButton(viewGroup);
        } else if(viewType == ADD_MODEL_BUTTON_VIEW_TYPE){
            return createAddButton(viewGroup);
        } else if(viewType == SEPARATOR_VIEW_TYPE){
            return createSeparator (viewGroup);
        } else  return createModelButton(viewGroup);
    }

    /**
     * These casts hold only because onCreateViewHolder pairs each view type with the matching
     * holder class.
     */
    private ViewHolderModel getViewHolderModel(RecyclerView.ViewHolder viewHolder) {
        return (ViewHolderModel) viewHolder;
    }

    private ViewHolderAddButton getViewHolderAddButton(RecyclerView.ViewHolder viewHolder) {
        return (ViewHolderAddButton) viewHolder;
    }

    /**
     * Binds position 0 without a long-click handler, and the in-animation replays on every bind.
     */
    private RecyclerView.ViewHolder bindDefaultModelButton(RecyclerView.ViewHolder viewHolder, int position) {
        getViewHolderModel(viewHolder).textView.setText(modelsList.get(position));
        getViewHolderModel(viewHolder).initialize(position);
        getViewHolderModel(viewHolder).textView.startAnimation(AnimationUtils.makeInAnimation(getViewHolderModel(viewHolder).textView.getContext(), false));
        return viewHolder;
    }

    private RecyclerView.ViewHolder bindModelButton(RecyclerView.ViewHolder viewHolder, int position) {
        getViewHolderModel(viewHolder).textView.setText(modelsList.get(position));
        getViewHolderModel(viewHolder).initialize(position);
        getViewHolderModel(viewHolder).onLongClickInit();
        getViewHolderModel(viewHolder).textView.startAnimation(AnimationUtils.makeInAnimation(getViewHolderModel(viewHolder).textView.getContext(), false));
        return viewHolder;
    }

    private RecyclerView.ViewHolder bindAddButton(RecyclerView.ViewHolder viewHolder) {
        getViewHolderAddButton(viewHolder).initialize();
        return viewHolder;
    }

    private RecyclerView.ViewHolder createModelButton(ViewGroup viewGroup) {
        // ViewHolderModel casts the inflated root to TextView, so the model_button layout's root
        // must be a TextView.
        return new ViewHolderModel(LayoutInflater.from(viewGroup.getContext()).inflate( R.layout.model_button, viewGroup, false));
    }

    private RecyclerView.ViewHolder createAddButton(ViewGroup viewGroup) {
        return new ViewHolderAddButton(LayoutInflater.from(viewGroup.getContext()).inflate( R.layout.add_model_button, viewGroup, false));
    }

    /**
     * The separator holder is only created; onBindViewHolder binds nothing to it.
     */
    private RecyclerView.ViewHolder createSeparator(ViewGroup viewGroup) {
        return new ViewHolderSeparator(LayoutInflater.from(viewGroup.getContext()).inflate( R.layout.separator, viewGroup, false));
    }



}
