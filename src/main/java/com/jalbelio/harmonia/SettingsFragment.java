package com.jalbelio.harmonia;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Settings screen with three tabs (solicitations, events, useful phone numbers) over one
 * ViewPager. A single Dialog is reused, and its content is swapped to the selected tab's popup, so
 * the floating button always inserts into the table of the tab in view.
 */
public class SettingsFragment extends Fragment {

    private DatabaseReference mSolicitationDatabase; //conexao com a tabela solicitation
    private DatabaseReference mEventDatabase; //conexao com a tabela events
    private DatabaseReference mUsefulPhoneNumbersDatabase; //conexao com a tabela useful_phone_number

    /**
     * The popup fields below point into whatever layout the dialog currently holds. Every
     * buildDialogBox method reassigns them after setContentView, because the previous views are
     * discarded.
     */
    Dialog dialog; //dialog usado para gerenciar os popups que serão lançados
    TextView event, solicitation, useful_phone_numbers;
    SettingsPagerViewAdapter pagerViewAdapter;
    ViewPager viewPager;

    //esses elementos são comuns dos pop ups, entao pode criá-los uma vez so e reusá-los
    ImageView closePopup; //botao utilizado para fechar o popup
    Button insertButton; //botao utilizado para inserir alguma informacao
    TextView descriptionText; //texto que a pessoa coloca como solicitacao ou evento
    EditText namePhoneText; //nome telefone
    EditText phoneNumberText; //numero

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_settings, container, false);

        //intercepta o click do botao de nova solicitacao
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.newSetting_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showNewSettings relies on dialog and closePopup, which are only assigned inside
                // the getContext() != null block below.
                showNewSettings();
            }
        });

        solicitation = (TextView) v.findViewById(R.id.solicitations_text);
        event = (TextView) v.findViewById(R.id.events_text);
        useful_phone_numbers = (TextView) v.findViewById(R.id.useful_phone_numbers_text);
        viewPager = (ViewPager)v.findViewById(R.id.settings_fragment_container);

        //o dialog e as abas so sao montados se o contexto nao for nulo
        if(getContext() != null) {
            // Tab 0's popup is built here because onPageSelected fires on tab changes, not for the
            // initial page. Without this the dialog would have no content at first.
            dialog = new Dialog(getContext());
            buildDialogBoxSolicitation();

            //estancia o pager adapter para controlar as abas
            pagerViewAdapter = new SettingsPagerViewAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerViewAdapter);

            //atualiza as views depois da abinha ser alterada
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //altera o cabecalho de acordo com a aba
                    onChangeTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            //intercepta o click da aba de solicitacao
            solicitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //modifica a viewpage quando clica no cabecalho
                    viewPager.setCurrentItem(0);
                }
            });

            //intercepta o click da aba de eventos
            event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //modifica a viewpage quando clica no cabecalho
                    viewPager.setCurrentItem(1);
                }
            });

            //intercepta o click da aba de contatos uteis
            useful_phone_numbers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //modifica a viewpage quando clica no cabecalho
                    viewPager.setCurrentItem(2);
                }
            });
        }

        return v;
    }

    /**
     * Highlights the active header (18 text size and primary color, against 14 and grey) and
     * rebuilds the shared dialog for that tab. Positions outside 0 to 2 change nothing. When the
     * fragment has no activity the whole call is skipped, so headers and dialog stay on the
     * previous tab.
     */
    private void onChangeTab(int position){
        if(getActivity() != null) {
            //altera o cabecalho de acordo com a aba que está ativa
            if (position == 0) {
                solicitation.setTextSize(18);
                solicitation.setTextColor(getActivity().getColor(R.color.colorPrimary));
                event.setTextSize(14);
                event.setTextColor(getActivity().getColor(R.color.backgroundProgressBar));
                useful_phone_numbers.setTextSize(14);
                useful_phone_numbers.setTextColor(getActivity().getColor(R.color.backgroundProgressBar));

                // Rebuilding throws away anything typed in the previous tab's popup.
                buildDialogBoxSolicitation();
            } else if (position == 1) {
                solicitation.setTextSize(14);
                solicitation.setTextColor(getActivity().getColor(R.color.backgroundProgressBar));
                event.setTextSize(18);
                event.setTextColor(getActivity().getColor(R.color.colorPrimary));
                useful_phone_numbers.setTextSize(14);
                useful_phone_numbers.setTextColor(getActivity().getColor(R.color.backgroundProgressBar));

                buildDialogBoxEvent();
            } else if (position == 2) {
                solicitation.setTextSize(14);
                solicitation.setTextColor(getActivity().getColor(R.color.backgroundProgressBar));
                event.setTextSize(14);
                event.setTextColor(getActivity().getColor(R.color.backgroundProgressBar));
                useful_phone_numbers.setTextSize(18);
                useful_phone_numbers.setTextColor(getActivity().getColor(R.color.colorPrimary));

                buildDialogBoxUsefulPhoneNumber();
            }
        }
    }

    /**
     * Opens whichever popup the dialog currently holds. The close listener is set on every open
     * because each rebuild inflates a new close button.
     */
    private void showNewSettings(){
        //faz com que ao clicar no X a tela desapareça
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //habilita o background transparente do popup
        if(dialog.getWindow() != null) {
            // Transparent window background so the popup layout's own shape shows instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    //monta o popup de nova solicitacao
    private void buildDialogBoxSolicitation(){
        // setContentView replaces every view in the dialog, so the shared fields must be looked up
        // again before any listener uses them.
        dialog.setContentView(R.layout.fragment_settings_solicitation_popup);
        closePopup = (ImageView)dialog.findViewById(R.id.settings_solicitation_popup_close_button);
        descriptionText = (TextView)dialog.findViewById(R.id.settings_solicitation_description_text);

        insertButton = (Button)dialog.findViewById(R.id.settings_solicitation_insert_button);

        //caso a pessoa clique no botao de inserir
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //faz a conexao com a tabela solicitation
                mSolicitationDatabase = FirebaseDatabase.getInstance().getReference().child("Solicitations");

                //pega o id chave da transacao que sera inserida
                String idSolicitation = mSolicitationDatabase.push().getKey();

                //pego a descricao da solicitacao, para montar o objeto depois
                String description = descriptionText.getText().toString().trim();

                //so insere se o id foi criado e a descricao foi preenchida
                if(idSolicitation != null && !TextUtils.isEmpty(description)) {
                    // Status is the string "true", not a boolean. The list keeps only entries
                    // equal to "true", and deletion writes "false".
                    Solicitation solicitation = new Solicitation(idSolicitation, description, "true");
                    // The node key equals the object's id, which the delete path uses to find the
                    // node.
                    mSolicitationDatabase.child(idSolicitation).setValue(solicitation); //insere a solicitacao na tabela solicitation
                    // Clearing matters because the same dialog is reopened. When validation fails
                    // the dialog stays open with its text.
                    descriptionText.setText("");
                    dialog.dismiss();
                }
            }
        });
    }

    //monta o popup de novo evento
    private void buildDialogBoxEvent(){
        dialog.setContentView(R.layout.fragment_settings_event_popup);
        closePopup = (ImageView)dialog.findViewById(R.id.settings_event_popup_close_button);
        descriptionText = (TextView)dialog.findViewById(R.id.settings_event_description_text);

        insertButton = (Button)dialog.findViewById(R.id.settings_event_insert_button);
        //caso a pessoa clique no botao de inserir
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //faz a conexao com a tabela events
                mEventDatabase = FirebaseDatabase.getInstance().getReference().child("Events");

                //pega o id chave da transacao que sera inserida
                String idEvent = mEventDatabase.push().getKey();

                //pego a descricao do evento, para montar o objeto depois
                String description = descriptionText.getText().toString().trim();

                //so insere se o id foi criado e a descricao foi preenchida
                if(idEvent != null && !TextUtils.isEmpty(description)) {
                    // Same "true" status string convention as solicitations.
                    Events event = new Events(idEvent, description, "true");
                    mEventDatabase.child(idEvent).setValue(event); //insere o evento na tabela events
                    descriptionText.setText("");
                    dialog.dismiss();
                }
            }
        });
    }

    //monta o popup de novo telefone util
    private void buildDialogBoxUsefulPhoneNumber(){
        dialog.setContentView(R.layout.fragment_settings_useful_phone_number_popup);
        closePopup = (ImageView)dialog.findViewById(R.id.settings_useful_phone_number_popup_close_button);
        // Only this popup sets the two phone fields; descriptionText keeps pointing at the last
        // solicitation or event view.
        namePhoneText = (EditText)dialog.findViewById(R.id.settings_useful_phone_number_name_text);
        phoneNumberText = (EditText)dialog.findViewById(R.id.settings_useful_phone_number_number_text);

        insertButton = (Button)dialog.findViewById(R.id.settings_useful_phone_number_insert_button);
        //caso a pessoa clique no botao de inserir
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //faz a conexao com a tabela useful_phone_numbers
                mUsefulPhoneNumbersDatabase = FirebaseDatabase.getInstance().getReference().child("UsefulPhoneNumbers");

                //pega o id chave da transacao que sera inserida
                String idUsefulPhoneNumber = mUsefulPhoneNumbersDatabase.push().getKey();

                //pego o nome e o numero do telefone, para montar o objeto depois
                String namePhone = namePhoneText.getText().toString().trim();
                String phoneNumber = phoneNumberText.getText().toString().trim();

                //so insere se o id foi criado e o nome e o numero foram preenchidos
                if(idUsefulPhoneNumber != null && !TextUtils.isEmpty(namePhone) && !TextUtils.isEmpty(phoneNumber)) {
                    // Phone numbers carry no status field; they are removed outright on delete.
                    UsefulPhoneNumber usefulPhoneNumber = new UsefulPhoneNumber(idUsefulPhoneNumber, namePhone, phoneNumber);
                    mUsefulPhoneNumbersDatabase.child(idUsefulPhoneNumber).setValue(usefulPhoneNumber); //insere o telefone na tabela useful_phone_numbers
                    // Both fields are cleared for the next use of the reused dialog.
                    namePhoneText.setText("");
                    phoneNumberText.setText("");
                    dialog.dismiss();
                }
            }
        });
    }
}
