/*
 * Shows evaluated checklist items as rows: the item name, a detail text, a three-option radio
 * group that reflects the stored evaluation, and an evidence image loaded with Picasso. Binding
 * only displays stored values; nothing here writes a radio change back to the items.
 */
package com.jalbelio.harmonia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CheckInCheckListAdapter extends RecyclerView.Adapter<CheckInCheckListAdapter.CheckInCheckListViewHolder> {

    /**
     * The caller's list, held by reference and read at bind time.
     */
    private List<CheckInCheckListItemEvaluation> mCheckInChecklistItens;

    CheckInCheckListAdapter(List<CheckInCheckListItemEvaluation> mCheckInCheckListItemEvaluation) {
        this.mCheckInChecklistItens = mCheckInCheckListItemEvaluation;
    }

    @NonNull
    @Override
    public CheckInCheckListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.check_list_items_single_layout, viewGroup, false);
        return new CheckInCheckListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckInCheckListViewHolder checkInCheckListViewHolder, int i) {

        CheckInCheckListItemEvaluation c = mCheckInChecklistItens.get(i);

        checkInCheckListViewHolder.checkListItemNameText.setText(c.getChecklistItemName());

        // Clearing first means a reused row never keeps the previous item's choice; when the
        // evaluation is null or matches no case, no option is checked.
        checkInCheckListViewHolder.radioEvaluationGroup.clearCheck();
        if (c.getEvaluation()!= null){
            // The three stored values select the group's first, second and third child in that
            // order, and the casts require those children to be RadioButtons.
            switch (c.getEvaluation()){
                case "-8932779":
                    ((RadioButton)checkInCheckListViewHolder.radioEvaluationGroup.getChildAt(0)).setChecked(true);
                    break;
                case "-13235":
                    ((RadioButton)checkInCheckListViewHolder.radioEvaluationGroup.getChildAt(1)).setChecked(true);
                    break;
                case "-2281916":
                    ((RadioButton)checkInCheckListViewHolder.radioEvaluationGroup.getChildAt(2)).setChecked(true);
                    break;
            }
        }

        // Set on every bind, so a reused row always shows this item's detail.
        checkInCheckListViewHolder.checkListItemDetailText.setText(c.getDetail());

        // Loads only when a non-empty URL is present, center-cropped to 970 by 970 pixels. The
        // gray icon is shown while loading and on failure, and without a URL, where a reused row's
        // pending load is cancelled.
        if (c.getImage() != null && !c.getImage().isEmpty()) {
            Picasso.get()
                    .load(c.getImage())
                    .centerCrop()
                    .resize(970, 970)
                    .placeholder(R.drawable.ic_image_gray_24dp)
                    .error(R.drawable.ic_image_gray_24dp)
                    .into(checkInCheckListViewHolder.checkListItemEvidence);
        } else {
            Picasso.get().cancelRequest(checkInCheckListViewHolder.checkListItemEvidence);
            checkInCheckListViewHolder.checkListItemEvidence.setImageResource(R.drawable.ic_image_gray_24dp);
        }

    }

    @Override
    public int getItemCount() {
        return mCheckInChecklistItens.size();
    }

    static class CheckInCheckListViewHolder extends RecyclerView.ViewHolder {

        TextView checkListItemNameText;
        TextView checkListItemDetailText;
        RadioGroup radioEvaluationGroup;
        ImageView checkListItemEvidence;

        /**
         * The four child views are looked up once, when the row is created.
         */
        CheckInCheckListViewHolder(View v) {
            super(v);

            checkListItemNameText = v.findViewById(R.id.check_in_check_list_item_text);
            radioEvaluationGroup = v.findViewById(R.id.radio_evaluation_group);
            checkListItemDetailText = v.findViewById(R.id.check_in_check_list_item_detail_text);
            checkListItemEvidence = v.findViewById(R.id.check_in_check_list_item_evidence_image);

        }

    }

}
