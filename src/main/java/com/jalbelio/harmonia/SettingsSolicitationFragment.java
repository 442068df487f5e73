package com.jalbelio.harmonia;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists active solicitations sorted by description. A long press asks to delete, which only marks
 * the record inactive.
 */
public class SettingsSolicitationFragment extends Fragment {

    private List<Solicitation> mSolicitations; //array para pegar as solicitacoes
    private DatabaseReference mSolicitationsDatabase;
    private ValueEventListener mSolicitationsListener;

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        v = inflater.inflate(R.layout.fragment_settings_solicitation, container, false);

        ListView mList = (ListView)v.findViewById(R.id.settings_list);
        buildSolicitationList(mList);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSolicitationsDatabase.removeEventListener(mSolicitationsListener);
    }

    private void buildSolicitationList(final ListView listView){
        //conecxao com a tabela solicitation no firebase
        mSolicitationsDatabase = FirebaseDatabase.getInstance().getReference().child("Solicitations");

        //escuta as alteracoes na tabela de solicitacoes
        mSolicitationsListener = mSolicitationsDatabase.addValueEventListener(new ValueEventListener() {
            // This listener stays registered until onDestroyView. It fires once with current data
            // and again after every change, including this screen's own status writes, and each
            // time rebuilds the list and a new adapter. Errors are ignored, leaving the last list on screen.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //instancio o array que armazenara todas as solicitacoes
                mSolicitations = new ArrayList<>();

                //faz um for no dataSnapShot para pegar todas as solicitacoes ativas
                for(DataSnapshot data : dataSnapshot.getChildren()){
                    // getValue returns null for a child with no value; such entries are skipped.
                    Solicitation solicitation = data.getValue(Solicitation.class);
                    // Only status "true" is shown, so an item set to "false" by deleteSolicitation
                    // disappears on the next callback. Status must be non-null here.
                    if(solicitation != null && solicitation.getStatus().equals("true")) {
                        mSolicitations.add(solicitation);
                    }
                }

                // Sorting happens before the adapter is attached, since the adapter reads the list
                // by position.
                sortSolicitationsByName(); //ordena o array pelo campo description
                SolicitationsAdapter mAdapter = new SolicitationsAdapter();
                listView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the mSolicitations field directly, so it must not be used before the first
     * onDataChange assigns it.
     */
    public class SolicitationsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSolicitations.size();
        }

        @Override
        public Object getItem(int position) {
            return mSolicitations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View mView = view;

            if(mView == null){
                // Rows are recycled; everything below, including the long-press listener, is
                // rebound on each call so a reused row acts on its current item.
                mView = getLayoutInflater().inflate(R.layout.custom_settings, null);
            }

            CircleImageView solicitationImageView = mView.findViewById(R.id.settings_image);
            final TextView tv = (TextView) mView.findViewById(R.id.settings_description_text);
            RelativeLayout layout = mView.findViewById(R.id.settings_layout);

            final Solicitation solicitation = mSolicitations.get(position);
            tv.setText(solicitation.getDescription());

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    //muda a cor e coloca o efeito de riscado
                    tv.setTextColor(Color.RED);
                    // Red strike-through marks the row while the confirmation is open. Each dialog
                    // button resets it to black without the flag.
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    buildDialogBoxDelete(view, solicitation, tv);
                    return false;
                }
            });

            //carrega o icone usando a biblioteca picasso
            Picasso.get().load(R.drawable.ic_chevron_right_gray_24dp)
                    .resize(120, 120)
                    .centerCrop()
                    .placeholder(R.drawable.ic_chevron_right_gray_24dp)
                    .error(R.drawable.ic_chevron_right_gray_24dp)
                    .into(solicitationImageView);

            return mView;
        }
    }

    //chama o popup para verificar se a pessoa realmente quer exluida esta solicitação
    private void buildDialogBoxDelete(final View view, final Solicitation solicitation, final TextView tv){
        // A fresh dialog per long press, so each confirmation keeps its own item and row.
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.fragment_delete_popup);
        final TextView questionText = (TextView)dialog.findViewById(R.id.question_text);
        final ImageView closePopup = (ImageView) dialog.findViewById(R.id.popup_close_button);
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        final Button deleteButton = (Button) dialog.findViewById(R.id.delete_button);

        String question = "Excluir solicitação?";
        questionText.setText(question);

        //habilita o background transparente do ponput, sem mudar a cor da borda do preto
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Shown before the listeners are attached; clicks cannot arrive until this method returns
        // on the main thread.
        dialog.show();

        //faz com que ao clicar no X a tela desapareça
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //restaura a cor e remove o efeito de riscado
                tv.setTextColor(Color.BLACK);
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                dialog.dismiss();
            }
        });

        //faz com que ao clicar em cancelar a pagina suma
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //restaura a cor e remove o efeito de riscado
                tv.setTextColor(Color.BLACK);
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                dialog.dismiss();
            }
        });

        //faz com que ao clicar em excluir a solicitacao seja excluida e a pagina suma
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //restaura a cor e remove o efeito de riscado
                tv.setTextColor(Color.BLACK);
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                // Soft delete: only the status child is set to "false" and the record stays in the
                // table. The dialog closes without waiting for the write; a toast appears only on
                // success, and failure is silent.
                deleteSolicitation(view, solicitation); //quando o usuario clicar para excluir a solicitacao
                dialog.dismiss();
            }
        });
    }

    //marca a solicitação como excluída no banco de dados
    private void deleteSolicitation(final View view, final Solicitation solicitation){
        //faz a conexao com a tabela solicitations
        FirebaseDatabase.getInstance().getReference()
                .child("Solicitations")
                .child(solicitation.getId()).child("status").setValue("false")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(view.getContext(), "Ok, excluído!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //sort the list of objects alphabetically by description
    private void sortSolicitationsByName(){
        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple". Descriptions must
        // be non-null.
        Collections.sort(mSolicitations, new Comparator<Solicitation>() {
            @Override
            public int compare(Solicitation o1, Solicitation o2) {
                return o1.getDescription().compareTo(o2.getDescription());
            }
        });
    }
}
