/*
 * Renders a list of FirmwareEnum entries in a RecyclerView, with a logo header at position 0 and
 * each other position shown as either a compact or a detailed firmware row. The adapter keeps the
 * list, itself and the row style in static fields, so each construction replaces what all holders
 * and click handlers read. onCreateViewHolder picks the holder kind, onBindViewHolder fills and
 * shows it, and onViewRecycled hides it again until the next bind. A click on a row reads that
 * row's entry from the static list and starts FirmwareInfoActivity with the entry's fields as
 * extras.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.activity.FirmwareInfoActivity;
import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.FirmwareEnum;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.IntentConsts;

import java.util.List;

public class FirmwaresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the most recently constructed adapter, since each constructor overwrites it.
     */
    public static FirmwaresAdapter adapter;
    /**
     * Shared by every instance and read directly by the row click handlers, so a click looks up
     * the entry in whatever list the latest constructor stored, at the moment of the click.
     */
    public static List<FirmwareEnum> firmwareEnumList;
    /**
     * Static and set only by the two-argument constructor; the one-argument constructor leaves the
     * earlier value in place, which is false if it was never set.
     */
    private static boolean useSimpleFirmwareList; // change rendering style of list (more compact or usual)


    //--------------Header view holder---------------//

    public static class FirmwareHeaderViewHolder extends RecyclerView.ViewHolder{
        ImageView headerImageView;

        /**
         * The item view must be an ImageView, since it is cast directly; onBindViewHolder never
         * touches this holder, so nothing is bound at position 0.
         */
        public FirmwareHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerImageView = (ImageView) itemView;
        }
    }

    //-------------------------------------------//

    public static class FirmwareBigViewHolder extends RecyclerView.ViewHolder {

        /**
         * Index of the row last bound; the click handler reads it when clicked, so it follows
         * rebinding. It is -1 until the first bind.
         */
        public int position = -1;
        /**
         * Field initializers run after super(itemView) returns, so this already refers to the
         * inflated row view.
         */
        public View rootView = this.itemView;
        public TextView firmware_date_textview;
        public TextView firmware_build_textview;
        public TextView version_id_textview;
        public TextView firmware_type_textview;
        public TextView firmware_size_textview;

        public FirmwareBigViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Runs on every bind: the five text views are looked up again each time, and a new click
         * listener replaces the old one. Commas in the firmware string become line breaks, so
         * "A,B" shows on two lines.
         */
        public void setFirmwareInfo(int row, final FirmwareEnum firmwareEnum) {
            position = row;
            firmware_build_textview  = rootView.findViewById(R.id.firmware_build_textview);
            version_id_textview      = rootView.findViewById(R.id.version_id_textview    );
            firmware_type_textview   = rootView.findViewById(R.id.firmware_type_textview );
            firmware_size_textview   = rootView.findViewById(R.id.firmware_size_textview );
            firmware_date_textview   = rootView.findViewById(R.id.firmware_date_textview );

            firmware_build_textview.setText(firmwareEnum.firmware.replace(",", "\n"));
            version_id_textview.setText(String.valueOf(firmwareEnum.versionId));
            firmware_type_textview.setText(firmwareEnum.type);
            firmware_size_textview.setText(Utils.humanReadableByteCount(firmwareEnum.full_size,true));
            firmware_date_textview.setText(firmwareEnum.date);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItemId is the holder's id. With stable ids off it stays
                    // RecyclerView.NO_ID (-1), because getItemId(int) is only consulted when
                    // stable ids are enabled; the row's position is the index passed on.
                    Log.i("click", "Item id : " +  getItemId());
                    // A failure, such as an index that is out of range after the list changed or
                    // a failed activity start, is logged and the click then does nothing.
                    try {
                        Intent intent = new Intent(rootView.getContext(), FirmwareInfoActivity.class);
                        // Every field is re-read from the static list by index rather than taken
                        // from the firmwareEnum parameter, so the extras match the list as it
                        // stands when the row is clicked.
                        intent.putExtra(IntentConsts.FIRMWARE_INDEX, position)
                                .putExtra(IntentConsts.FIRMWARE_NAME, firmwareEnumList.get(position).firmware)
                                .putExtra(IntentConsts.FIRMWARE_TYPE, firmwareEnumList.get(position).type)
                                .putExtra(IntentConsts.FIRMWARE_FULL_SIZE, firmwareEnumList.get(position).full_size)
                                .putExtra(IntentConsts.FIRMWARE_DATE, firmwareEnumList.get(position).date)
                                .putExtra(IntentConsts.FIRMWARE_CHANGELOG_LINK, firmwareEnumList.get(position).changelog_link)
                                .putExtra(IntentConsts.FIRMWARE_FILELIST_LINK, firmwareEnumList.get(position).filelist_link)
                                .putExtra(IntentConsts.FIRMWARE_VERSION_ID, firmwareEnumList.get(position).versionId);
                        rootView.getContext().startActivity(intent);
                    }catch (Exception e){
                        Log.e("click", String.valueOf(e));
                    }
                }
            });
        }

        /**
         * Called from onViewRecycled; INVISIBLE keeps the row's layout space while it waits in the
         * pool, and onBindViewHolder calls showView after refilling it.
         */
        public void hideView(){
            rootView.setVisibility(View.INVISIBLE);
        }
        public void showView(){
            rootView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Compact row holder: one text shows the firmware name, and one formatted line shows the
     * remaining details.
     */
    public static class FirmwareSmallViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView modelTextView;
        public TextView additionInfoTextView;

        public FirmwareSmallViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        /**
         * Unlike the big holder, the click handler captures the position argument itself; because
         * each bind installs a new listener, that position is always the latest bound one.
         */
        public void setFirmwareInfo(final int position, final FirmwareEnum firmwareEnum) {
            modelTextView = rootView.findViewById(R.id.model_textview);
            additionInfoTextView   = rootView.findViewById(R.id.type_data_size_textview);

            modelTextView.setText(firmwareEnum.firmware.replace(",", "\n"));
            // The type_data_size_format string receives date, size in megabytes, type and version
            // id in that order, so its placeholders must follow that order.
            additionInfoTextView.setText(String.format(rootView.getContext().getString(R.string.type_data_size_format),
                            firmwareEnum.date,
                            Utils.convertToMegabytes(firmwareEnum.full_size),
                            firmwareEnum.type,
                            String.valueOf(firmwareEnum.versionId)
            ));

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("click", "Item id : " + getItemId());
                    // Exceptions are logged here as well, and a stale position does nothing.
                    try {
                        Intent intent = new Intent(rootView.getContext(), FirmwareInfoActivity.class);
                        intent.putExtra(IntentConsts.FIRMWARE_INDEX, position)
                                .putExtra(IntentConsts.FIRMWARE_NAME, firmwareEnumList.get(position).firmware)
                                .putExtra(IntentConsts.FIRMWARE_TYPE, firmwareEnumList.get(position).type)
                                .putExtra(IntentConsts.FIRMWARE_FULL_SIZE, firmwareEnumList.get(position).full_size)
                                .putExtra(IntentConsts.FIRMWARE_DATE, firmwareEnumList.get(position).date)
                                .putExtra(IntentConsts.FIRMWARE_CHANGELOG_LINK, firmwareEnumList.get(position).changelog_link)
                                .putExtra(IntentConsts.FIRMWARE_FILELIST_LINK, firmwareEnumList.get(position).filelist_link)
                                .putExtra(IntentConsts.FIRMWARE_VERSION_ID, firmwareEnumList.get(position).versionId);
                        rootView.getContext().startActivity(intent);
                    }catch (Exception e){
                        Log.e("click", String.valueOf(e));
                    }
                }
            });
        }
        public void hideView(){
            rootView.setVisibility(View.INVISIBLE);
        }
        public void showView(){
            rootView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the list in the static field shared with all holders and registers this instance as
     * the static adapter; useSimpleFirmwareList keeps its previous value.
     */
    public FirmwaresAdapter(List<FirmwareEnum> firmwareEnumList) {
        this.firmwareEnumList = firmwareEnumList;
        adapter = this;
    }

    /**
     * isSmall selects compact rows for every holder created afterwards, across all instances,
     * because the flag is static.
     */
    public FirmwaresAdapter(List<FirmwareEnum> firmwareEnumList, boolean isSmall) {
        this.firmwareEnumList = firmwareEnumList;
        adapter = this;
        this.useSimpleFirmwareList = isSmall;
    }

    /**
     * Each position gets its own view type, so a holder is only ever reused for the same position,
     * and onCreateViewHolder can recognise the header by viewType 0 alone.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Includes the header slot: position 0 shows the logo, so the list element at index 0 is
        // never shown as a row, and a list of n entries yields n-1 firmware rows.
        return firmwareEnumList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header holder matches neither branch and stays as it was created.
        if (holder instanceof FirmwareBigViewHolder) {
            ((FirmwareBigViewHolder) holder).setFirmwareInfo(position, firmwareEnumList.get(position));
            ((FirmwareBigViewHolder) holder).showView();
        } else if (holder instanceof FirmwareSmallViewHolder) {
            ((FirmwareSmallViewHolder) holder).setFirmwareInfo(position, firmwareEnumList.get(position));
            ((FirmwareSmallViewHolder) holder).showView();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType equals the position, so viewType 0 is the first row, which always gets the
        // logo.
        if (viewType == 0) { //--------Header corresponds this
            ImageView logo = new ImageView(viewGroup.getContext());
            logo.setImageResource(R.mipmap.zenveza_logo_transp);
            logo.setBackgroundColor(viewGroup.getResources().getColor(R.color.colorAccent));
            // The logo fills the parent's width, and its height wraps the image.
            logo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 20 dp converted to pixels and applied on all four sides.
            int padding = Utils.dpToPx(viewGroup.getContext(), 20);
            logo.setPadding(padding, padding, padding, padding);
            return new FirmwareHeaderViewHolder(logo);
        } else if (useSimpleFirmwareList) {
            // The row style is fixed when a holder is created, so changing the static flag later
            // affects only holders created after the change.
            return new FirmwareSmallViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.firmware_item_small, viewGroup, false));
        } else {
            return new FirmwareBigViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.firmware_item_big, viewGroup, false));
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Hiding a detached row keeps it invisible until onBindViewHolder refills it and calls
        // showView.
        if (holder instanceof FirmwareBigViewHolder) {
            ((FirmwareBigViewHolder) holder).hideView();
        } else if (holder instanceof FirmwareSmallViewHolder) {
            ((FirmwareSmallViewHolder) holder).hideView();
        }
    }
}
