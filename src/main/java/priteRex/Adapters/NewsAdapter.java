/*
 * Fills list_item_news rows from a list of News and turns a row tap into a move to
 * NewsProfileFragment. Title and date are set as plain text, the body is rendered from HTML, and
 * the image is loaded with PicassoTrustAll over a grey logo placeholder. Each bind replaces the
 * row's click listener, so a recycled row opens the article it currently shows.
 */
package priteRex.Adapters;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.fboapps.R;

import java.util.List;

import priteRex.Classes.PicassoTrustAll;
import priteRex.Fragments.NewsProfileFragment;
import priteRex.Objects.News;

/**
 * News articles: image, title, date and the start of the text; a tap opens the article.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    private final Activity activity;
    private final List<News> items;

    public NewsAdapter(Activity activity, List<News> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        final News news = items.get(position);
        holder.title.setText(news.getTitle());
        holder.date.setText(news.getDate());
        // Html.fromHtml turns the body's markup into styled text, so tags are not shown literally.
        holder.body.setText(Html.fromHtml(news.getBody()));
        // Picasso refuses an empty path; null shows the placeholder.
        PicassoTrustAll.getInstance(activity).load(TextUtils.isEmpty(news.getImage()) ? null : news.getImage()).placeholder(R.drawable.navbarlogogrey).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's framework FragmentManager; the article screen takes over all
                // of fragment_container.
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                NewsProfileFragment profileFragment = new NewsProfileFragment();
                Bundle bundle = new Bundle();
                // The profile screen finds its article through the "profileUrl" argument.
                bundle.putString("profileUrl", news.getProfileUrl());
                profileFragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, profileFragment, "newsProfile");
                // Putting the transaction on the back stack lets Back return to this list instead
                // of leaving the screen.
                transaction.addToBackStack("newsProfile");
                // Allowing state loss lets the commit run even after the activity has saved its
                // state, but the change can then be dropped when that state is restored.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView date;
        final TextView body;

        NewsHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.newsImage);
            title = (TextView) view.findViewById(R.id.newsTitle);
            date = (TextView) view.findViewById(R.id.newsDate);
            body = (TextView) view.findViewById(R.id.newsBody);
        }
    }
}
