/*
 * Renders menu entries. Each MenuApp supplies an icon resource name, a title and a numeric type
 * string that picks the row style. getView resolves the icon by name among this package's
 * drawables. A switch on the type then sets text size, gravity, colour, minimum height, background
 * and icon visibility. Two helpers read colours through the resource API suited to the running
 * Android version.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MenuApp;

import java.util.ArrayList;

public class MenuAppListAdapter extends BaseAdapter {

    private ArrayList<MenuApp> listaMenuAppItens;
    private Context context;

    public MenuAppListAdapter(Context context, ArrayList<MenuApp> listaMenuAppItens) {
        this.context = context;
        this.listaMenuAppItens = listaMenuAppItens;
    }

    @Override
    public int getCount() {
        return listaMenuAppItens.size();
    }

    @Override
    public Object getItem(int position) {
        return listaMenuAppItens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the app's other list adapters, the id here is the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.menuapp_item,
                    parent, false);
        }

        final MenuApp menuApp = listaMenuAppItens.get(position);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.ivIconeMenu);

        // getIdentifier returns 0 when no drawable has that name, and loading id 0 throws
        // Resources.NotFoundException, so a non-empty icone must name an existing drawable. An
        // empty name shows transparent so a recycled row loses its old icon.
        if (menuApp.icone.length()>0){
            int id = context.getResources().getIdentifier(menuApp.icone, "drawable", context.getPackageName());
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
            imgIcon.setImageDrawable(drawable);
        }else{
               imgIcon.setImageResource(android.R.color.transparent);
        }

        TextView txtTitle = (TextView) convertView
                .findViewById(R.id.tvTituloMenu);

        // A non-numeric tipo throws NumberFormatException. Types 2, 3, 4 and 5 have their own
        // styles; any other value, e.g. 1, gets the default row with minimum height 70.
        switch (Integer.parseInt(menuApp.tipo)) {
            case 2:
                txtTitle.setText(menuApp.tituloMenu);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txtTitle.setGravity(Gravity.LEFT);
                txtTitle.setTextColor(corDaFonte(context, R.color.cor_text_menu));
                convertView.setMinimumHeight(90);
                imgIcon.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.menu_principal_selector);
                break;
            case 3:
                txtTitle.setText(menuApp.tituloMenu);
                // The tag is set only for type 3; other types never reset it, so a recycled row
                // can still carry it.
                txtTitle.setTag("acontecendoAgora");
                txtTitle.setTextColor(corDaFonte(context, R.color.cor_textagora_menu));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                txtTitle.setGravity(Gravity.LEFT);
                convertView.setMinimumHeight(120);
                imgIcon.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.menu_principal_selector);
                break;
            case 4:
                // Type 4 is a blank 45-high spacer. Its icon visibility and text style stay as the
                // recycled row left them.
                txtTitle.setText("");
                convertView.setMinimumHeight(45);
                convertView.setBackgroundColor(getColor(context, R.color.corMenu));
                break;
            case 5:
                txtTitle.setText(menuApp.tituloMenu);
                txtTitle.setTextColor(corDaFonte(context, R.color.cor_text_menu));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                txtTitle.setGravity(Gravity.CENTER);
                convertView.setMinimumHeight(90);
                convertView.setBackgroundColor(Color.parseColor("#094080"));
                // This type hides the icon, so the other types except 4 set it back to VISIBLE for
                // recycled rows.
                imgIcon.setVisibility(View.GONE);
                break;
            default:
                txtTitle.setText(menuApp.tituloMenu);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txtTitle.setGravity(Gravity.LEFT);
                txtTitle.setTextColor(corDaFonte(context, R.color.cor_text_menu));
                convertView.setMinimumHeight(70);
                imgIcon.setVisibility(View.VISIBLE);
                txtTitle.setGravity(Gravity.LEFT);
                convertView.setBackgroundResource(R.drawable.menu_principal_selector);

                break;
        }

        return convertView;
    }


    /**
     * Returns a ColorStateList so a colour selector resource can apply to the text. API 23 and
     * above pass the theme; older versions use the deprecated one-argument overload.
     */
    @SuppressWarnings("deprecation")
    private ColorStateList corDaFonte(Context context, int cor_id) {
        ColorStateList mColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mColor = context.getResources().getColorStateList(cor_id, context.getTheme());
        } else {
            mColor = context.getResources().getColorStateList(cor_id);
        }
        return mColor;
    }


    /**
     * Resolves a plain colour int, via ContextCompat on API 23 and above and via the deprecated
     * Resources.getColor below that.
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }


}
