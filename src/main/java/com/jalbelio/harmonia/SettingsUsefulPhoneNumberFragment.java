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
 * Lists every useful phone number sorted by name. A long press asks to delete, which removes the
 * record entirely.
 */
public class SettingsUsefulPhoneNumberFragment extends Fragment {

    private List<UsefulPhoneNumber> mUsefulPhoneNumbers; //array para pegar os telefones uteis
    private DatabaseReference mUsefulPhoneNumbersDatabase;
    private ValueEventListener mUsefulPhoneNumbersListener;

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        v = inflater.inflate(R.layout.fragment_settings_useful_phone_number, container, false);

        ListView mList = (ListView)v.findViewById(R.id.settings_list);
        buildUsefulPhoneNumberList(mList);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUsefulPhoneNumbersDatabase.removeEventListener(mUsefulPhoneNumbersListener);
    }

    private void buildUsefulPhoneNumberList(final ListView listView){
        //conecxao com a tabela UsefulPhoneNumbers no firebase
        mUsefulPhoneNumbersDatabase = FirebaseDatabase.getInstance().getReference().child("UsefulPhoneNumbers");

        //escuta as alteracoes na tabela de telefones uteis
        mUsefulPhoneNumbersListener = mUsefulPhoneNumbersDatabase.addValueEventListener(new ValueEventListener() {
            // Runs once with current data and again after every change until onDestroyView,
            // including removals made by this screen, rebuilding the list and adapter each time.
            // Errors are ignored and the last list stays shown.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //instancio o array que armazenara todos os telefones
                mUsefulPhoneNumbers = new ArrayList<>();

                //faz um for no dataSnapShot para pegar todos os telefones
                for(DataSnapshot data : dataSnapshot.getChildren()){
                    // No null or status check here: every child is listed, so each must map to an
                    // entry with a non-null name for the sort and getView.
                    UsefulPhoneNumber usefulPhoneNumber = data.getValue(UsefulPhoneNumber.class);
                    mUsefulPhoneNumbers.add(usefulPhoneNumber);
                }

                // Sorted before the adapter is attached, since the adapter reads by position.
                sortUsefulPhoneNumbersByName(); //ordena o array pelo campo namePhone
                UsefulPhoneNumbersAdapter mAdapter = new UsefulPhoneNumbersAdapter();
                listView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads mUsefulPhoneNumbers directly, so it must not be used before the first onDataChange
     * assigns it.
     */
    public class UsefulPhoneNumbersAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mUsefulPhoneNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsefulPhoneNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as id, so ids change when the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View mView = view;

            if(mView == null){
                // Rows are recycled; text and the long-press listener are rebound on each call so
                // a reused row acts on its current item.
                mView = getLayoutInflater().inflate(R.layout.custom_settings, null);
            }

            CircleImageView usefulPhoneNumberImageView = mView.findViewById(R.id.settings_image);
            final TextView tv = (TextView) mView.findViewById(R.id.settings_description_text);
            RelativeLayout layout = mView.findViewById(R.id.settings_layout);

            final UsefulPhoneNumber usefulPhoneNumber = mUsefulPhoneNumbers.get(position);
            // Only the name is shown; the number itself is not displayed in the row.
            tv.setText(usefulPhoneNumber.getNamePhone());

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    //muda a cor e coloca o efeito de riscado
                    tv.setTextColor(Color.RED);
                    // Red strike-through marks the row while the confirmation is open; each dialog
                    // button clears it.
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    buildDialogBoxDelete(view, usefulPhoneNumber, tv);

                    return false;
                }
            });

            //carrega o icone usando a biblioteca picasso
            Picasso.get().load(R.drawable.ic_chevron_right_gray_24dp)
                    .resize(120, 120)
                    .centerCrop()
                    .placeholder(R.drawable.ic_chevron_right_gray_24dp)
                    .error(R.drawable.ic_chevron_right_gray_24dp)
                    .into(usefulPhoneNumberImageView);

            return mView;
        }
    }

    //chama o popup para verificar se a pessoa realmente quer exluida esta conta
    private void buildDialogBoxDelete(final View view, final UsefulPhoneNumber usefulPhoneNumber, final TextView tv){
        // A fresh dialog per long press, bound to this row's item and text view.
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.fragment_delete_popup);
        final TextView questionText = (TextView)dialog.findViewById(R.id.question_text);
        final ImageView closePopup = (ImageView) dialog.findViewById(R.id.popup_close_button);
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        final Button deleteButton = (Button) dialog.findViewById(R.id.delete_button);

        String question = "Excluir conta?";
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

        //faz com que ao clicar em excluir o telefone seja excluido e a pagina suma
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //restaura a cor e remove o efeito de riscado
                tv.setTextColor(Color.BLACK);
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                // The record is removed with removeValue, found by its id as the node key. The
                // listener then rebuilds the list without it. The dialog closes without waiting;
                // the toast appears only on success.
                deleteUsefulPhoneNumber(view, usefulPhoneNumber); //quando o usuario clicar para excluir a conta
                dialog.dismiss();
            }
        });
    }

    //exclui o telefone util do banco de dados
    private void deleteUsefulPhoneNumber(final View view, final UsefulPhoneNumber usefulPhoneNumber){
        //faz a conexao com a tabela useful_phone_numbers
        FirebaseDatabase.getInstance().getReference()
                .child("UsefulPhoneNumbers")
                .child(usefulPhoneNumber.getId()).removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(view.getContext(), "Ok, excluído!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //sort the list of objects alphabetically by name
    private void sortUsefulPhoneNumbersByName(){
        // Case-sensitive compareTo puts "Zebra" before "apple"; names must be non-null.
        Collections.sort(mUsefulPhoneNumbers, new Comparator<UsefulPhoneNumber>() {
            @Override
            public int compare(UsefulPhoneNumber o1, UsefulPhoneNumber o2) {
                return o1.getNamePhone().compareTo(o2.getNamePhone());
            }
        });
    }
}
