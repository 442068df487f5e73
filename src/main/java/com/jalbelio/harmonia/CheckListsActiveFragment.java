package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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
 * A simple {@link Fragment} subclass.
 *
 */
public class CheckListsActiveFragment extends Fragment {

    // implementando o template view
    View v;
    /**
     * This stays null until the first read completes. The adapter and click listener are attached
     * only after that point.
     */
    private List<CheckList> mCheckLists;

    //****************** ANDROID METHODS  ********************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_check_lists_active, container, false);

        // Encontrando e atribuindo os objetos
        final ListView mList = (ListView) v.findViewById(R.id.checklist_list);

        // Definindo a fonte de dados
        DatabaseReference mCheckListsDatabase = FirebaseDatabase.getInstance().getReference().child("CheckLists");

        // The checklists are read once when the view is created, so later status changes are not
        // reflected until the view is created again. Only checklists whose status is "true" are
        // listed.
        mCheckListsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cria lista
                mCheckLists = new ArrayList<CheckList>();

                // Recorre como um loop
                for (DataSnapshot checkListSnapshot: dataSnapshot.getChildren()) {
                    // Obtem um resultado de um checkList do obj
                    CheckList checkList = checkListSnapshot.getValue(CheckList.class);
                    // para que a lista exiba somente checklists validos (status = true)
                    if ((checkList != null) && (checkList.getStatus().equals("true")))
                        mCheckLists.add(checkList);
                }
                // Sorting has to happen before the adapter is set, so that click positions and row
                // positions index the same sorted list.
                sortCheckListsByName();
                // Construi o adaptador e o relacionamento entre a lista e a conversão da informação
                CheckListsActiveAdapter mAdapter = new CheckListsActiveAdapter();
                mList.setAdapter(mAdapter);
                // adicionando o evento de clique na lista
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Evento para o ir para a tela escolhida
                        showCheckListNew(i);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        return v;
    }

    private void sortCheckListsByName() {
        // Ordenando os checklists por nome
        Collections.sort(mCheckLists, new Comparator<CheckList>() {

            // String.compareTo is case-sensitive, so uppercase sorts before lowercase. For
            // example, "Zoo" comes before "apple".
            public int compare(CheckList checklist, CheckList t1) {
                // Ordem Alfabética
                return checklist.getName().compareTo(t1.getName());
            }
        });
    }

    private void showCheckListNew(int i) {
        // Mudando para a activity CheckListActivity
        Intent intent = new Intent(getActivity(), CheckListActivity.class);
        // Passando os dados do checklist através do Bundle
        intent.putExtra("ID",mCheckLists.get(i).getId());
        // STATUS is always "true" here because inactive checklists are filtered out. These three
        // extras are what CheckListActivity reads.
        intent.putExtra("STATUS",mCheckLists.get(i).getStatus());
        intent.putExtra("NAME",mCheckLists.get(i).getName());
        // Aciona activity
        startActivity(intent);
    }

    //  Criando a classe adapter para preencher o layout com informações programaticamente
    public class CheckListsActiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This is never called while mCheckLists is null, because the adapter is attached only
            // after the list is built.
            return  mCheckLists.size(); // Tamanho da lista
        }

        @Override
        public Object getItem(int i) {
            return mCheckLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            final View mView;

            if (view == null){
                // Convertendo o view (custom_check_lists.xml)
                mView = getLayoutInflater().inflate(R.layout.custom_check_lists, null);
            }
            else {
                mView = view;
            }

            // identificando os componentes do custom_check_lists
            final CircleImageView checklistImageView = mView.findViewById(R.id.check_list_image);
            final TextView checklistsNameView = mView.findViewById(R.id.check_list_text);

            // ajustando os dados dos components
            checklistsNameView.setText(mCheckLists.get(i).getName());

            // ajustando a imagem via library picasso
            Picasso.get().load(R.drawable.ic_check_gray_24dp)
                    .resize(120, 120).centerCrop()
                    .placeholder(R.drawable.ic_check_gray_24dp)
                    .error(R.drawable.ic_check_gray_24dp)
                    .into(checklistImageView);

            return mView;
        }
    }

}
