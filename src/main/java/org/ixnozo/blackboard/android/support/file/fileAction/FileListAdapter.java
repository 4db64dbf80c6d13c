/*
 * Shows FileDescriber items in a RecyclerView with two row layouts, folders and files, chosen by
 * getItemType and served by the two providers registered during construction. Every bind first
 * recounts the folders in the data so the shared ItemRenderer can put a wider gap under the last
 * folder, then the base class hands the row to the provider whose viewType matches. The select
 * mode, select-mode type and sender flag are plain fields read at bind time. Clicks on either row
 * type go to onItemClick of whatever s() returns, and long clicks go to the adapter's long-click
 * listener.
 */
package org.ixnozo.blackboard.android.support.file.fileAction;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.common.module.skin.SkinResources;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;

public class FileListAdapter extends MultipleItemRvAdapter<FileDescriber, BaseViewHolder> {

    /**
     * Rebuilt on every bind by convertFileItem; bind compares row positions against folderCount -
     * 1, which relies on all folders sitting at the start of mData.
     */
    private int folderCount = 0;
    private boolean selectMode = false;
    /**
     * Read only by the file provider; setShowSender does not refresh, so rows already bound keep
     * their old text until they are bound again.
     */
    private boolean showSender = false;
    private int selectModeType = 1;//1:轻触选中全部，2轻触选中文件（点击文件夹进入文件夹）

    @Override
    protected void convert(BaseViewHolder helper, FileDescriber item) {
        // Routed through convertFileItem so folderCount is current before any provider draws the
        // row.
        convertFileItem(helper, item);
    }

    @Override
    protected int getViewType(FileDescriber data) {
        return getItemType(data);
    }


    public FileListAdapter(List<FileDescriber> data) {
        super(data);
        // Registers the item providers through registerItemProvider().
        finishInitialize();
    }


    /**
     * 100 and 101 must equal the viewType values in the providers' ItemProviderTag annotations so
     * each item reaches the matching layout and provider.
     */
    protected int getItemType(FileDescriber file) {
        return file.isFolder() ? 100 : 101;
    }

    /**
     * Walks the whole data set on each bind, so the cost of a bind grows with the list length; the
     * count must be finished before super.convert dispatches to the renderer.
     */
    protected void convertFileItem(BaseViewHolder helper, FileDescriber item) {
        folderCount = 0;
        for (FileDescriber describer : this.mData) {
            if (describer.isFolder()) {
                folderCount++;
            }
        }
        super.convert(helper, item);
    }


    public void setSelectMode(boolean selectMode) {
        // Skips notifyDataSetChanged when the mode is unchanged, so repeated calls with the same
        // value do not rebind every row.
        if (selectMode != this.selectMode) {
            this.selectMode = selectMode;
            notifyDataSetChanged();
        }
    }

    public void setShowSender(boolean showSender) {
        this.showSender = showSender;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new FolderViewHolder());
        mProviderDelegate.registerProvider(new FileViewHolder());
    }

    /**
     * No refresh happens here; the new type shows only after rows are bound again, for example by
     * notifying the adapter.
     */
    public void setSelectModeType(int selectModeType) {
        this.selectModeType = selectModeType;
    }

    /**
     * Shared binding for both row types; it keeps no state of its own and reads the adapter's
     * fields on every call.
     */
    class ItemRenderer {

        void bind(BaseViewHolder holder, FileDescriber item) {
            CheckBox cb = (CheckBox) holder.getView(R.id.selecter_img);
            // The background is fetched from SkinResources on each bind so a rebound row picks up
            // the current skin.
            holder.getView(R.id.item_layout).setBackground(
                    SkinResources.getInstance()
                            .getDrawable(R.drawable.bg_list_selector));
            // The large gap is hidden first because rows are recycled and a view that once ended
            // the folder block may now hold another item. With three folders at the front,
            // folderCount is 3 and only position 2 shows the gap.
            holder.setText(R.id.tv_file_name, ContentUtils.toHalfWidth(item.getName()))
                    .getView(R.id.large_gap).setVisibility(View.GONE);
            // show the larger gap below the last folder
            if (holder.getAdapterPosition() == FileListAdapter.this.folderCount - 1 && holder.getAdapterPosition() < mData.size())
                holder.getView(R.id.large_gap).setVisibility(View.VISIBLE);
            cb.setChecked(item.isSelected());
            // The checkbox shows only in select mode, and with type 2 never on folders; it is made
            // unclickable so it only mirrors item.isSelected() while the row itself takes the tap.
            if ((FileListAdapter.this.selectMode) && !(selectModeType == 2 && item.isFolder())) {
                cb.setVisibility(View.VISIBLE);
                cb.setClickable(false);
            } else {
                cb.setVisibility(View.GONE);
            }
        }
    }

    @com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 100, layout = R.layout.item_folder)
    class FolderViewHolder extends BaseItemProvider<FileDescriber, BaseViewHolder> {
        /**
         * Each provider owns its own renderer instance; since the renderer holds no state, they
         * behave the same.
         */
        ItemRenderer renderer = new ItemRenderer();

        @Override
        public void convert(BaseViewHolder holder, FileDescriber item, int position) {
            renderer.bind(holder, item);
            // The folder icon is set after bind, so it is the same for every folder row.
            holder.setImageResource(R.id.iv_file_logo, R.drawable.icon_48px_file_folder);
        }

        @Override
        public void onClick(BaseViewHolder helper, FileDescriber data, int position) {
            // Passes the adapter, the row view and the position on when s() returns a non-null
            // value; otherwise the tap does nothing.
            if (FileListAdapter.this.s() != null) {
                FileListAdapter.this.s().onItemClick(FileListAdapter.this, helper.itemView, position);
            }
        }

        @Override
        public boolean onLongClick(BaseViewHolder helper, FileDescriber data, int position) {
            // Returns true even when no listener is set, so the long press always counts as
            // handled.
            if (FileListAdapter.this.getOnItemLongClickListener() != null) {
                FileListAdapter.this.getOnItemLongClickListener().onItemLongClick(FileListAdapter.this, helper.itemView, position);
            }
            return true;
        }
    }


    @com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 101, layout = R.layout.item_file_list)
    class FileViewHolder extends BaseItemProvider<FileDescriber, BaseViewHolder> {
        ItemRenderer renderer = new ItemRenderer();

        @Override
        public void convert(BaseViewHolder holder, FileDescriber item, int position) {
            // Common parts first; the size, time and icon below are specific to file rows.
            renderer.bind(holder, item);

            String sizeText = ContentUtils.formatFileSize(item.getSize());
            // With showSender, the come_from string filled with the sender name is appended after
            // a space.
            if (FileListAdapter.this.showSender) {
                String senderText = mContext.getString(R.string.come_from, item.getSenderName());
                sizeText = sizeText + " " + senderText;
            }

            // Hidden on every bind so a recycled row never keeps the play icon; only a video with
            // a cover turns it back on.
            holder.setVisible(R.id.video_play_icon, false);
            holder.setText(R.id.tv_file_size, sizeText)
                    .setText(R.id.tv_file_time,
                            DateUtils.formatRelativeDate(item.getCreateTime()));

            ImageView ivFileIcon = (ImageView) holder.getView(R.id.iv_file_logo);
            FileDescriber.MediaType mediaType = item.getMediaType();
            // -1 means the image loader supplies the picture; any other value is a drawable set
            // directly at the end.
            int defaultIcon = -1;
            if (mediaType == FileDescriber.MediaType.IMAGE) {
                // Images load a SMALL thumbnail of their URL, with a loading placeholder and
                // corner radius 2.
                String url = UrlAdapter.thumbnailBySize(item.getUrl(), UrlAdapter.Size.SMALL);
                ImageLoader.getInstance().loadWithCornerRadius(mContext, url, R.drawable.img_48px_loading_picture, ivFileIcon, 2);
            } else if (mediaType == FileDescriber.MediaType.VIDEO) {
                String url = item.getCoverUrl();
                // A video without a cover URL gets the video placeholder as a fixed icon and no
                // play icon.
                if (url == null) {
                    defaultIcon = R.drawable.img_48px_loading_video;
                } else {
                    ImageLoader.getInstance().loadWithCornerRadius(mContext, url, R.drawable.img_48px_loading_video, ivFileIcon, 2);
                    holder.setVisible(R.id.video_play_icon, true);
                }
            } else if (mediaType == FileDescriber.MediaType.AUDIO) {
                defaultIcon = R.drawable.icon_48px_music;
            } else if (mediaType == FileDescriber.MediaType.WORD) {
                defaultIcon = R.drawable.icon_48px_word;
            } else if (mediaType == FileDescriber.MediaType.PDF) {
                defaultIcon = R.drawable.icon_48px_pdf;
            } else if (mediaType == FileDescriber.MediaType.EXCEL) {
                defaultIcon = R.drawable.icon_48px_excel;
            } else if (mediaType == FileDescriber.MediaType.PPT) {
                defaultIcon = R.drawable.icon_48px_ppt;
            } else {
                // Any media type not matched above falls back to the query icon.
                defaultIcon = R.drawable.icon_48px_query;
            }
            if (defaultIcon != -1) {
                ivFileIcon.setImageResource(defaultIcon);
            }

        }

        @Override
        public void onClick(BaseViewHolder helper, FileDescriber data, int position) {
            // Same forwarding as folder rows, with this row's position.
            if (FileListAdapter.this.s() != null) {
                FileListAdapter.this.s().onItemClick(FileListAdapter.this, helper.itemView, position);
            }
        }

        @Override
        public boolean onLongClick(BaseViewHolder helper, FileDescriber data, int position) {
            if (FileListAdapter.this.getOnItemLongClickListener() != null) {
                FileListAdapter.this.getOnItemLongClickListener().onItemLongClick(FileListAdapter.this, helper.itemView, position);
            }
            // Consumes the long press whether or not a listener exists.
            return true;
        }

    }
}
