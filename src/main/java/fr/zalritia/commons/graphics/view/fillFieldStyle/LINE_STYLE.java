/*
 * Maps each line style to a renderer that wraps a field's view in a line layout. Each renderer
 * inflates its own layout, empties the field container, puts the given view in it and, in most
 * cases, sets the title. The basic, vertical and big variants hide the title when it is blank. The
 * client and article renderers always set the title, and TicketData shows no title. The client
 * renderers pick a tablet or phone layout from CommonsCore.isTabMode().
 */
package fr.zalritia.commons.graphics.view.fillFieldStyle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import org.apache.commons.lang3.StringUtils;

/**
 * Each constant holds one renderer instance, created with the enum, and that same instance serves
 * every line using the style.
 */
public enum LINE_STYLE {
    BASIC(new FillFieldLineStyle.Basic()),
    BASIC_WITH_PARENT(new FillFieldLineStyle.BasicWithParent()),
    VERTICAL(new FillFieldLineStyle.Vertical()),
    SEMIBIG(new FillFieldLineStyle.SemiBig()),
    BIG(new FillFieldLineStyle.Big()),

    CLIENT_DATA(new FillFieldLineStyle.ClientData()),
    TICKET_DATA(new FillFieldLineStyle.TicketData()),
    CLIENT_OPTIN(new FillFieldLineStyle.ClientDataOptin()),
    ARTICLE_EDITION(new FillFieldLineStyle.ArticleEdition()),
    COMMANDE_CP_VILLE(new FillFieldLineStyle.CommandeCPVille())
    ;

    public FillFieldLineStyle style;

    LINE_STYLE(FillFieldLineStyle style) {
        this.style = style;
    }

    public static abstract class FillFieldLineStyle{

        /**
         * Receives the inflater, the line title, the intended parent and the field view, and
         * returns the line the caller should add.
         */
        public abstract View generateView(LayoutInflater inflater, String title, ViewGroup container, View view);

        public static class Basic extends FillFieldLineStyle{

            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                // Inflated against the container so its layout params apply, but not attached; the
                // caller adds the returned line itself.
                View line = inflate(inflater, container);
                LinearLayout fieldContainer = (LinearLayout) line.findViewById(R.id.field_fill_container);
                // Cleared first so the container ends up holding only the given field view.
                fieldContainer.removeAllViews();
                // Android's addView throws if the view already has a parent, so the field view
                // must be detached when passed in.
                fieldContainer.addView(view);
                TextView tv = (TextView) line.findViewById(R.id.field_fill_title);
                // isBlank is true for null, empty or whitespace-only titles such as "  ", and in
                // that case the title view collapses.
                if(StringUtils.isBlank(title)){
                    tv.setVisibility(View.GONE);
                }else {
                    tv.setText(title);
                }
                return line;
            }

            /**
             * Hook that lets CommandeCPVille change how the same layout is inflated.
             */
            protected View inflate(LayoutInflater inflater, ViewGroup container){
                return inflater.inflate(R.layout.field_fill_line_basic_layout, container, false);
            }
        }

        /**
         * Same layout and steps as Basic, but without the inflate hook, so subclasses cannot
         * change the inflation.
         */
        public static class BasicWithParent extends FillFieldLineStyle{
            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                View line = inflater.inflate(R.layout.field_fill_line_basic_layout, container, false);
                LinearLayout fieldContainer = (LinearLayout) line.findViewById(R.id.field_fill_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                TextView tv = (TextView) line.findViewById(R.id.field_fill_title);
                if(StringUtils.isBlank(title)){
                    tv.setVisibility(View.GONE);
                }else {
                    tv.setText(title);
                }
                return line;
            }
        }
        public static class Vertical extends FillFieldLineStyle{
            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                // With a null root the attach flag has no effect, and the layout_ attributes of
                // the root in XML are not applied.
                View v = inflater.inflate(R.layout.field_fill_line_vertical_layout, null, true);
                LinearLayout fieldContainer = (LinearLayout) v.findViewById(R.id.field_fill_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                TextView tv = (TextView) v.findViewById(R.id.field_fill_title);
                if(StringUtils.isBlank(title)){
                    tv.setVisibility(View.GONE);
                }else {
                    tv.setText(title);
                }
                return v;
            }
        }

        /**
         * Same steps as Vertical, using the semi-big layout.
         */
        public static class SemiBig extends FillFieldLineStyle{

            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                View v = inflater.inflate(R.layout.field_fill_line_semi_big_layout, null, true);
                LinearLayout fieldContainer = (LinearLayout) v.findViewById(R.id.field_fill_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                TextView tv = (TextView) v.findViewById(R.id.field_fill_title);
                if(StringUtils.isBlank(title)){
                    tv.setVisibility(View.GONE);
                }else {
                    tv.setText(title);
                }
                return v;
            }
        }

        /**
         * Same steps as Vertical, using the big layout.
         */
        public static class Big extends FillFieldLineStyle{

            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                View v = inflater.inflate(R.layout.field_fill_line_big_layout, null, true);
                LinearLayout fieldContainer = (LinearLayout) v.findViewById(R.id.field_fill_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                TextView tv = (TextView) v.findViewById(R.id.field_fill_title);
                if(StringUtils.isBlank(title)){
                    tv.setVisibility(View.GONE);
                }else {
                    tv.setText(title);
                }
                return v;
            }
        }

        /**
         * Client line whose layout depends on the device mode, with its own container and title
         * ids.
         */
        public static class ClientData extends FillFieldLineStyle{

            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                //Choix de la vue en fonction de 'Si on a la place de mettre un champ minimim sur la ligne
                //ou si on doit toujours avoir une ligne rien que pour ce champ
                View v = inflater.inflate(CommonsCore.isTabMode() ? R.layout.field_fill_line_client_data_layout : R.layout.field_fill_line_client_phone_data_layout, null, false);
                LinearLayout fieldContainer = (LinearLayout) v.findViewById(R.id.client_data_line_field_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                TextView tv = (TextView) v.findViewById(R.id.client_data_line_title);
                // A TextView only runs a marquee while it is selected, so this lets a long title
                // scroll if the layout asks for a marquee.
                tv.setSelected(true);
                // There is no blank check here, so an empty title still takes its space.
                tv.setText(title);
                return v;
            }
        }

        /**
         * Article editing line with its own layout and ids; the title is always set.
         */
        public static class ArticleEdition extends FillFieldLineStyle{

            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                View v = inflater.inflate(R.layout.field_fill_line_article_edition_line, null, false);
                LinearLayout fieldContainer = (LinearLayout) v.findViewById(R.id.article_fill_field_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                TextView tv = (TextView) v.findViewById(R.id.article_fill_field_title);
                tv.setText(title);
                return v;
            }
        }

        /**
         * Same as ClientData with opt-in layouts, but the title is not selected.
         */
        public static class ClientDataOptin extends FillFieldLineStyle{

            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                //Choix de la vue en fonction de 'Si on a la place de mettre un champ minimim sur la ligne
                //ou si on doit toujours avoir une ligne rien que pour ce champ
                View v = inflater.inflate(CommonsCore.isTabMode() ? R.layout.field_fill_line_client_data_optin_layout : R.layout.field_fill_line_client_optin_phone, null, false);
                LinearLayout fieldContainer = (LinearLayout) v.findViewById(R.id.client_data_line_field_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                TextView tv = (TextView) v.findViewById(R.id.client_data_line_title);
                tv.setText(title);
                return v;
            }
        }

        /**
         * The title argument is ignored: only the field view is placed in the ticket line.
         */
        public static class TicketData extends FillFieldLineStyle{

            @Override
            public View generateView(LayoutInflater inflater, String title, ViewGroup container, View view) {
                View v = inflater.inflate(R.layout.field_fill_line_ticket_data_layout, null, false);
                // Reuses the client data container id inside the ticket layout.
                LinearLayout fieldContainer = (LinearLayout) v.findViewById(R.id.client_data_line_field_container);
                fieldContainer.removeAllViews();
                fieldContainer.addView(view);
                return v;
            }
        }

        /**
         * Basic with the root inflated without a parent, so the XML layout params of the root are
         * dropped.
         */
        public static class CommandeCPVille extends Basic{
            @Override
            protected View inflate(LayoutInflater inflater, ViewGroup container){
                return inflater.inflate(R.layout.field_fill_line_basic_layout, null, true);
            }
        }
    }



}
