/*
 * Binds an array of franchise search results to list rows, using a tablet or phone row layout
 * chosen from the computed screen diagonal. getView fills each row's title, HTML description
 * (shortened on phones), cash-required text and logo, and shows each result's checked flag as a
 * checkbox and background color. Tapping the row or its checkbox adds the franchise to CartClass
 * or removes it, with a size limit. The new flag is written back into the shared values array so
 * recycled rows redraw correctly, and MainActivity then refreshes its badge.
 */
package priteRex.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.fboapps.MainActivity;
import com.galnefen.fboapps.R;

import priteRex.Classes.CartClass;
import priteRex.Classes.CustomAlerts;
import priteRex.Classes.PicassoTrustAll;
import priteRex.Objects.SearchResultFranchise;

public class SearchAdapterFranchise extends ArrayAdapter<SearchResultFranchise> {
	private Context context;
	private SearchResultFranchise[] values;
	public CheckBox checkBox;
	public RelativeLayout checkBoxView;
	private SparseBooleanArray mCheckStates;
	public SearchAdapterFranchise(Context context, int textViewResourceId,
			SearchResultFranchise[] values) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.values = values;

	}

	@Override
	public int getCount() {
		// The count comes straight from the array, so values must be non-null.
		return values.length;
	}

	public SearchResultFranchise getItem(int position) {
		return values[position];
	}

	/**
	 * The id is simply the position, so ids are not stable if the array changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@SuppressWarnings({ "deprecation" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored in their tag, and only new rows are inflated
		// and looked up.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isTablet()) {
				convertView = inflater.inflate(
						R.layout.list_item_search_results_franchise_tablet,
						null);
			} else {
				convertView = inflater.inflate(
						R.layout.list_item_search_results_franchise, null);
			}

			holder.name = (TextView) convertView.findViewById(R.id.franName);
			holder.desc = (TextView) convertView.findViewById(R.id.franDesc);
			holder.investment = (TextView) convertView.findViewById(R.id.FranInvestment);
			holder.image = (ImageView) convertView.findViewById(R.id.FranLogo);
			holder.checkBoxView = (RelativeLayout) convertView.findViewById(R.id.checkBoxView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			
			holder.smart_pick = (RelativeLayout) convertView
					.findViewById(R.id.smart_pick);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy lets the click listeners below reach this row's views.
		final ViewHolder viewHolder  = holder;
		// Only the exact string "false" hides the badge, and INVISIBLE keeps its space in the
		// layout.
		if (values[position].getSmartPick().equals("false")) {
			holder.smart_pick.setVisibility(View.INVISIBLE);
		} else {
			holder.smart_pick.setVisibility(View.VISIBLE);
		}
		
		holder.name.setText(values[position].getfTitle());
		
		
		
		// Phones show a shortened description with a "More" hint
		String desc = "";
		if(!isTablet())
		{
			if(!TextUtils.isEmpty(values[position].getfDesc()))
			{
				// A 200-character description becomes its first 130 characters plus a bold
				// "...More" suffix, as does a description of exactly 130 characters. A null or
				// empty description stays "".
				if(values[position].getfDesc().length()>=130)
					desc = values[position].getfDesc().substring(0, 130) + "<b>...More</b>";
				else
					desc = values[position].getfDesc();
			}
		}
		else
		{
			desc = values[position].getfDesc();
		}
		// From Android N the mode flag is passed; older versions use the deprecated
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			
		    holder.desc.setText(Html.fromHtml(desc,Html.FROM_HTML_MODE_LEGACY ));
		} else {
			holder.desc.setText(Html.fromHtml(desc));
		}
		// The position is stored on the checkbox so the shared listener reads the row it belongs
		// to at click time.
		holder.checkBox.setTag(position);
		// The check state is always reset from the model, because a recycled checkbox may still
		// hold another row's state.
		holder.checkBox.setChecked(values[position].getIsChecked());
		if(values[position].getIsChecked())
		{
			holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
		}
		else
		{
			holder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
		}
		holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        // Clicking the row forwards a click to the checkbox, which toggles it and runs its
		        // listener.
		        viewHolder.checkBox.performClick();
		    }
		});
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox favoriteStar = (CheckBox) v.findViewById(R.id.checkBox);
				int pos = Integer.parseInt(v.getTag().toString());
				// By the time this listener runs, isChecked already reflects the new toggle.
				boolean checked = favoriteStar.isChecked();
				String fFranchiseId = values[pos].getfId();
				String fTitle = values[pos].getfTitle();
				String fDesc = values[pos].getfDesc();
				String fMinInvestment = values[pos].getfMinInvestment();
				String fMaxInvestment = values[pos].getfMaxInvestment();
				String fLogo = values[pos].getfLogo();
				String fLogo2 = values[pos].getfLogo();
				
				
				
				CartClass cart = new CartClass(getContext());
				if (checked) {
					Log.i("Test", "Add to Cart");
					String cartFranchises[] = cart.getCart().split(",");
					int cartCount = cartFranchises.length;
					// With ten comma-separated ids in the cart, splitting gives 10, so the tick is
					// reverted and alert 8 is shown. The model stays unchanged.
					if(cartCount>=10)
					{
						favoriteStar.setChecked(false);
						int[] alertIds = {8};
						final CustomAlerts alert = new CustomAlerts();
						// The adapter's context must be an Activity for this cast to succeed.
						alert.setAlert((Activity) context, alertIds);
					}
					else
					{
						// The model flag is set so later redraws keep this row checked.
						values[pos].setIsChecked(true);
						cart.addToCart(fFranchiseId, fFranchiseId, fTitle, fDesc,
								fMinInvestment, fMaxInvestment, fLogo, fLogo2,
								"true", getContext());
						viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.button));
					}
				} else {
					Log.i("Test", "Remove from Cart");
					cart.removeFromCart(fFranchiseId, getContext());
					values[pos].setIsChecked(false);
					viewHolder.checkBoxView.setBackgroundColor(context.getResources().getColor(R.color.SearchSide));
				}

				// Both branches cast the context to MainActivity, so the adapter must be created
				// with that activity.
				if (isTablet()) {
					((MainActivity) getContext()).badgeUpdate();
				} else {
					((MainActivity) getContext()).badgeUpdate();
				}
			
			}
		});
		

		// The placeholder logo shows until the image loads.
		PicassoTrustAll.getInstance(context)
				.load(values[position].getfLogo())
				.placeholder(R.drawable.navbarlogogrey).into(holder.image);
		holder.investment.setText("Cash Required: "+values[position].getfMinInvestment());
		return convertView;
	}

	/**
	 * The diagonal in inches is sqrt((widthPixels/xdpi)² + (heightPixels/ydpi)²). For example,
	 * 1200×1920 pixels at 240 dpi gives 5 × 8 inches, about 9.4 inches, so it counts as a tablet.
	 * Any exception yields false.
	 */
	public boolean isTablet() {
		boolean isTablet = false;
		try {
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2)
					+ Math.pow(screenHeight, 2));
			if (size >= 6.6) {
				isTablet = true;
			}

		} catch (Throwable t) {

		}
		return isTablet;
	}

	/**
	 * Caches each row's view lookups so findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {
		TextView name;
		TextView desc;
		TextView investment;
		ImageView image;
		RelativeLayout checkBoxView;
		CheckBox checkBox;
		RelativeLayout smart_pick;
	}

}
