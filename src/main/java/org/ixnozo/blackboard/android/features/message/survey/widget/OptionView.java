/*
 * Editable row for one survey option: it shows the option's index label, its text in an EditText
 * and an optional image, and it keeps these in sync with an OptionManagerView.OptionBean. The
 * row's buttons and its touch events reach the package's click listener classes, which call back
 * into this view. The view then forwards them to its direct parent, but only if that parent
 * implements OptionActionListener. The bean is shared state: getBean writes the typed text back
 * into it, and updateView redraws the row from it. For that reason, setOptionBean must be called
 * before any click or getBean, because each of them dereferences the bean.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.support.widget.SkinCompatLinearLayout;
import com.ixravel.CommonUtils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class OptionView extends SkinCompatLinearLayout {

	private ImageView imageView;
	private TextView indexText;
	private EditText editView;
	private View deleteButton;
	private View removeView;
	private View imageStateView;
	/**
	 * When true, updateView hides the image-state view entirely.
	 */
	private boolean noImage = false;
	private OptionManagerView.OptionBean bean;

	/** Maximum length of the option text, 70 by default. */
	private int textMaxLength = 70;
	
	public OptionView(Context context) {
		super(context);
		this.initView(context);
	
	}
	
	/**
	 * Replaces the bound bean and redraws the row at once. A null bean fails inside updateView.
	 */
	public void setOptionBean(OptionManagerView.OptionBean bean) {
		this.bean = bean;
		this.updateView();
	}
	
	public void setNoImage(boolean noImage) {
		this.noImage = noImage;
		this.updateView();
	}
	
	/** Limits the option text to the given number of characters. */
	public void setTextMaxLength(int maxLength){
		this.textMaxLength = maxLength;
		if (editView != null) {
			editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textMaxLength)});
		}
	}
	
	/**
	 * Copies the trimmed EditText content into the bean before returning it. Callers therefore see
	 * the current typed text, and the shared bean is changed as a side effect.
	 */
	public OptionManagerView.OptionBean getBean() {
		this.bean.setText(editView.getText().toString().trim());
		return this.bean;
	}
	

	/**
	 * Inflates the layout without a parent and then adds it with MATCH_PARENT width and
	 * WRAP_CONTENT height, so the inflated root's own layout params are not used.
	 */
	private void initView(Context context) {
		LinearLayout container = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.option_view, null);
		imageView = (ImageView) container.findViewById(R.id.iv_img);
		indexText = (TextView) container.findViewById(R.id.tv_list_index);
		editView = (EditText) container.findViewById(R.id.edit_view);
		removeView = container.findViewById(R.id.p_del);
		imageStateView = container.findViewById(R.id.iv_img_state);
		deleteButton = container.findViewById(R.id.btn_del);
		deleteButton.setVisibility(View.VISIBLE);
		this.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The p_del view triggers a delete, btn_del clears the image, and iv_img_state triggers a
		// move.
		removeView.setOnClickListener(new OptionDeleteClickListener(this));

		deleteButton.setOnClickListener(new OptionClearImageClickListener(this));

		imageStateView.setOnClickListener(new OptionMoveClickListener(this));

		imageView.setOnClickListener(new OptionImageClickListener(this));

		editView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(getParent() instanceof OptionActionListener){
					((OptionActionListener) getParent()).onOptionTouch(v, getBean());
				}
				// Returning false leaves the touch unconsumed, so the EditText still handles focus
				// and the cursor after the parent is notified.
				return false;
			}
		});
	}
	
	 final void onDeleteClick(View v){
		if(getParent() instanceof OptionActionListener){
			((OptionActionListener) getParent()).onDelete(this.bean.getIndex());
		}
	}
	
	
	 final void onClearImageClick(View v){
		// getBean runs before the redraw, so the text the user has typed is saved into the bean.
		// Without it, updateView would overwrite the EditText with the old bean text.
		this.bean.setImage(null);
		this.setOptionBean(getBean());
			
	}
	
	 final void onMoveClick(View v){
		if(getParent() instanceof OptionActionListener){
			((OptionActionListener) getParent()).onMove(this.bean.getIndex());
		}
	}
	
	 final void onImageClick(View v){
		if(getParent() instanceof OptionActionListener){
			((OptionActionListener) getParent()).onImageClick(getBean());
		}
	}
	
	public interface OptionActionListener{
		public void onMove(int which);
		public void onImageClick(OptionManagerView.OptionBean bean);
		public void onDelete(int index);
		public void onOptionTouch(View v, OptionManagerView.OptionBean bean);
	}

	public ImageView getImageView(){
		return this.imageView;
	}
	
	/**
	 * A null bitmap hides the image's container, and any other bitmap shows it.
	 */
	public void setImageView(Bitmap imageBitmap){
		((ViewGroup) this.imageView.getParent()).setVisibility(imageBitmap == null ? View.GONE : View.VISIBLE);
		this.imageView.setImageBitmap(imageBitmap);
	}
	
	private void updateView(){
	
		// Overwrites whatever is in the EditText with the bean text, which is why callers capture
		// edits through getBean first.
		this.editView.setText(this.bean.getText());
		this.indexText.setText(CommonUtils.toColumnLabel(this.bean.getIndex()));

		// The image container is shown only when hasImage holds, and the image is then loaded from
		// the image's original value.
		if(this.hasImage()){
			((ViewGroup) this.imageView.getParent()).setVisibility(View.VISIBLE);
			ContentUtils.loadPartyLogo(getContext(), bean.getImage().getOriginal(), this.imageView);
		}else{
			((ViewGroup) this.imageView.getParent()).setVisibility(View.GONE);
		}
		this.imageStateView.setVisibility(this.noImage ? View.GONE : View.VISIBLE);
		// While an image is present, the image-state view stays visible unless noImage is set, but
		// it is disabled.
		this.imageStateView.setEnabled(!this.hasImage());
	}
	
	/**
	 * Both conditions are needed: a non-null image whose original value is empty counts as having
	 * no image.
	 */
	private boolean hasImage(){
		return bean.getImage() != null && !TextUtils.isEmpty(bean.getImage().getOriginal());
	}

}
