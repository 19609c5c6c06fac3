/*
 * Wraps the item_card layout and looks its views up once, and adapters fill every card through
 * bind. AdRowAdapter also reaches the title and ad fields directly to turn a card into a banner
 * row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import org.galrovel.onlines.androidfree.R;

/**
 * The row of the app's lists: a card with an optional picture, a title, an optional subtitle, and
 * a slot that holds a banner on ad rows.
 */
public class CardHolder extends RecyclerView.ViewHolder {
    public final MaterialCardView card;
    public final SimpleDraweeView image;
    public final MaterialTextView title;
    public final MaterialTextView subtitle;
    public final RelativeLayout ad;

    public CardHolder(View view) {
        super(view);
        card = view.findViewById(R.id.item_card);
        image = view.findViewById(R.id.item_image);
        title = view.findViewById(R.id.item_title);
        subtitle = view.findViewById(R.id.item_subtitle);
        ad = view.findViewById(R.id.item_ad);
    }

    public static CardHolder create(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is
        // passed so the layout params are resolved against it.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    /** Fills the card; a null image or subtitle leaves that view hidden. */
    public void bind(String titleText, String subtitleText, String imageUrl, View.OnClickListener onClick) {
        title.setText(titleText);
        subtitle.setVisibility(subtitleText == null ? View.GONE : View.VISIBLE);
        subtitle.setText(subtitleText);
        image.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
        // A hidden image keeps whatever it showed before; only a non-null URL loads a new one
        // through Fresco.
        if (imageUrl != null) {
            image.setImageURI(imageUrl);
        }
        // Every bind hides the banner slot, and only an ad row turns it back on afterwards.
        ad.setVisibility(View.GONE);
        card.setOnClickListener(onClick);
    }
}
