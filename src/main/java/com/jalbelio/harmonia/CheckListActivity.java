package com.jalbelio.harmonia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one checklist, used both to create a new checklist and to manage an existing one,
 * depending on the "ID" extra. Status values are stored as the strings "true" and "false", and
 * only "true" counts as active.
 */
public class CheckListActivity extends AppCompatActivity {

    // atributos
    private TextInputEditText mNewChecklistText;
    private TextInputLayout mNewChecklistLayout;
    private TextInputEditText mNewChecklistItemText;
    private TextInputLayout mNewChecklistItemLayout;
    private Dialog dialog;
    private TextView mNameChecklistText;
    private ImageButton mAddChecklistButton;
    private ImageButton mDelChecklistButton;
    private ImageButton mRestoreChecklistButton;
    private ImageButton mAddChecklistItemButton;
    private ListView mCheckListItensList;
    private View mProgressView;
    private View mProgressViewItem;
    private DatabaseReference rootReference;
    private DatabaseReference mCheckListItensDatabase;
    private ValueEventListener mCheckListItensListener;
    private List<CheckListItem> mCheckListItens;
    // valores dos campos do form
    private String mChecklist;
    private String mChecklistItem;
    private String idCheckList;

    //****************** ANDROID METHODS  ********************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog created here gets its content and close handlers in onStart, so it is not
        // ready to show before the first onStart.
        super.onCreate(savedInstanceState);

        // O tipo de tela que será utilizada por essa activity
        setContentView(R.layout.activity_check_list);

        // adiciona o botão de voltar na barra de ação
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // buscando os elementos da interface gráfica
        mNewChecklistText = (TextInputEditText) findViewById(R.id.check_list_new_checklist_text);
        mNewChecklistLayout = (TextInputLayout) findViewById(R.id.check_list_new_checklist_layout);
        mNameChecklistText = (TextView) findViewById(R.id.check_list_name_checklist_text);

        mNewChecklistItemText = (TextInputEditText) findViewById(R.id.check_list_new_checklist_item_text);
        mNewChecklistItemLayout = (TextInputLayout) findViewById(R.id.check_list_new_checklist_item_layout);

        mProgressView = findViewById(R.id.new_checklist_progress);
        mProgressViewItem = findViewById(R.id.new_checklist_item_progress);

        // busca acesso a base de dados
        rootReference = FirebaseDatabase.getInstance().getReference();

        // buscando o objeto do botão
        mAddChecklistButton = (ImageButton) findViewById(R.id.check_list_add_checklist_button);
        mDelChecklistButton = (ImageButton) findViewById(R.id.check_list_del_checklist_button);
        mRestoreChecklistButton = (ImageButton) findViewById(R.id.check_list_restore_checklist_button);
        mAddChecklistItemButton = (ImageButton) findViewById(R.id.check_list_add_checklist_item_button);

        mCheckListItensList = (ListView) findViewById(R.id.check_list_item_list);
        // Configurando o dialogbox confirmação de exclusão
        dialog = new Dialog(this);
    }

    /**
     * Listeners are reassigned on every start. buildDialogBoxCheckList must run before
     * showConfirmDeleteCheckList can be used, because the delete button is looked up inside the
     * content it sets.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Checando a visibilidade dos botões
        settingVisibilityButtons();

        // Configurando o botão add checklist
        mAddChecklistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // chamando o método que inclui o checklist
                attemptNewCheckList();
            }
        });

        // Configurando o botão del checklist
        mDelChecklistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Confirmando a deleção do checklist
                showConfirmDeleteCheckList();
            }
        });

        // Configurando o botão Restore checklist
        mRestoreChecklistButton.setOnClickListener(new View.OnClickListener() {

            // The status write only starts here. The activity finishes right away without waiting
            // for the write's result.
            @Override
            public void onClick(View view) {
                // Alterando o status para active o checklist
                changeStatusCheckListDataBase("true");
                // Botão Restore volta para a lista de Checklist
                showChecklists();
            }
        });

        // Configurando o botão add checklist item
        mAddChecklistItemButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // chamando o método que inclui o check list item e task
                attemptNewCheckListItem();
            }
        });

        buildDialogBoxCheckList();
    }

    // The item listener added in onStart is removed here and added again on the next start.
    @Override
    protected void onStop() {
        if (mCheckListItensListener != null)
            mCheckListItensDatabase.removeEventListener(mCheckListItensListener);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up is routed through onBackPressed, so Up and Back both just finish and return to the
        // previous screen on the stack.
        if (item.getItemId() == android.R.id.home ) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //****************** CHECKLIST METHODS  ********************************
    private void settingVisibilityButtons() {
        // The launching intent must carry an "ID" extra, where an empty string means a new
        // checklist. When ID is not empty, "STATUS" must be present too, and any value other than
        // "true" is shown as deactivated with the restore button.
        String id = getIntent().getStringExtra("ID");
        String name = getIntent().getStringExtra("NAME");
        String status = getIntent().getStringExtra("STATUS");

        if (!id.isEmpty()) {
            // Atribuindo o id ao atributo global idCheckList
            idCheckList = id;
            // características gráficas para checklist existentes
            mNameChecklistText.setText(name);
            mNewChecklistLayout.setVisibility(View.GONE);
            mAddChecklistButton.setVisibility(View.GONE);
            mNameChecklistText.setVisibility(View.VISIBLE);
            // caracteristicas gráficas para status true
            if (status.equals("true")) {
                mDelChecklistButton.setVisibility(View.VISIBLE);
                mRestoreChecklistButton.setVisibility(View.GONE);
            }
            // características gráficas para status false
            else {
                mDelChecklistButton.setVisibility(View.GONE);
                mRestoreChecklistButton.setVisibility(View.VISIBLE);
            }
            // This runs only after idCheckList is set, because the item query path is built from
            // it.
            buildCheckListItens();
        }
        // características gráficas para checklist novo
        else {
            mNewChecklistLayout.setVisibility(View.VISIBLE);
            mAddChecklistButton.setVisibility(View.VISIBLE);
            mNameChecklistText.setVisibility(View.GONE);
            mDelChecklistButton.setVisibility(View.GONE);
            mRestoreChecklistButton.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the name field and starts creating the checklist. Trimming makes a whitespace-only
     * name count as empty, and TextUtils.isEmpty rejects both null and "".
     */
    private void attemptNewCheckList() {
        // Reseta errors
        mNewChecklistText.setError(null);

        // If the field returns no text, mChecklist keeps whatever value it held before, and that
        // value is what gets validated.
        if (mNewChecklistText.getText() != null) {
            mChecklist = mNewChecklistText.getText().toString().trim();
        }

        boolean cancel = false;
        TextInputEditText focus = null;

        // Checa o campo preenchido
        if (TextUtils.isEmpty(mChecklist)) {
            mNewChecklistText.setError(getString(R.string.error_field_required));
            focus = mNewChecklistText;
            cancel = true;
        }

        if (cancel) {
            // Seta focus no primeiro campo que tem algum erro.
            if (focus != null)
                focus.requestFocus();
        }
        else {
            // mostra uma animação e inicia o task de criação de um novo checklist
            showProgress(true);
            // This call only starts the database write. The outcome is reported later in the
            // completion listener, after both showProgress calls have already run.
            createNewCheckListDataBase();
            showProgress(false);
        }
    }

    /**
     * Adding an item needs idCheckList to be set, either from the "ID" extra or by a checklist
     * created on this screen, because the item path is keyed by it; until then the checklist name
     * is asked for.
     */
    private void attemptNewCheckListItem() {

        // Reseta errors
        mNewChecklistItemText.setError(null);

        if (mNewChecklistItemText.getText() != null) {
            mChecklistItem = mNewChecklistItemText.getText().toString().trim();
        }

        boolean cancel = false;
        TextInputEditText focus = null;

        // checa o campo preenchido
        if (TextUtils.isEmpty(mChecklistItem)) {
            mNewChecklistItemText.setError(getString(R.string.error_field_required));
            focus = mNewChecklistItemText;
            cancel = true;
        }
        // sem checklist criado o item não tem onde ser salvo
        else if (idCheckList == null) {
            mNewChecklistText.setError(getString(R.string.error_field_required));
            focus = mNewChecklistText;
            cancel = true;
        }

        if (cancel) {
            if (focus != null)
                focus.requestFocus();
        }
        else {
            // mostra uma animação de progresso e inicia um tarefa assincrona
            showProgressItem(true);
            // As with the checklist, the write only starts here, and its result arrives in the
            // completion listener.
            createNewCheckListItemDataBase();
            showProgressItem(false);
        }
    }

    /**
     * Swaps the name field and the spinner with a fade whose length is the system short animation
     * time.
     */
    private void showProgress(final boolean show) {
        // alterna com animação entre o campo do checklist e o progresso

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The visibility is switched at once. The end listener applies the same state again once
        // the alpha fade finishes.
        mNewChecklistLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        mNewChecklistLayout.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mNewChecklistLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showProgressItem(final boolean show) {
        // alterna com animação entre o campo do item e o progresso

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mNewChecklistItemLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        mNewChecklistItemLayout.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mNewChecklistItemLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressViewItem.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressViewItem.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressViewItem.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * push().getKey() makes a unique key on the client without a round trip. It is stored in
     * idCheckList so later item writes and status changes reach this checklist.
     */
    private void createNewCheckListDataBase() {

        // Gerando uma chave para o novo checklist
        idCheckList = rootReference.child("CheckLists").push().getKey();
        buildCheckListItens();
        // Criando novo checklist
        CheckList newCheckList = new CheckList(idCheckList, mChecklist, "true");

        // Acessando e salvando o checklist de checklists
        rootReference.child("CheckLists").child(idCheckList).setValue(newCheckList).addOnCompleteListener(
                new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The screen switches to the "existing checklist" layout only on success.
                        // On failure the name field stays visible for another try.
                        if(task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Ok. Cadastrado!", Toast.LENGTH_SHORT).show();
                            // The extras now name the created checklist, so a later onStart keeps
                            // it instead of going back to creation.
                            getIntent().putExtra("ID", idCheckList).putExtra("NAME", mChecklist).putExtra("STATUS", "true");
                            //configuração da UI para esta activity
                            showNameChecklistText();
                        }
                        else
                            Toast.makeText(getApplicationContext(), "falha ao tentar incluir no banco de dados", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Items live under CheckListItens/<checklist id>/<item id>. Each item also carries its
     * checklist id, so the row delete button can rebuild the path from the item alone.
     */
    private void createNewCheckListItemDataBase() {

        // Gerando uma chave para o novo checklist item
        String idCheckListItem = rootReference.child("CheckListItens").child(idCheckList).push().getKey();

        // Criando novo checklist item
        // Utilizando o idCheckList que é indispensavel
        final CheckListItem newCheckListItem = new CheckListItem(idCheckList, idCheckListItem, mChecklistItem,"true");

        // Acessando e salvando o checklist de checklists
        if (idCheckListItem != null)
            rootReference.child("CheckListItens").child(idCheckList).child(idCheckListItem).setValue(newCheckListItem).addOnCompleteListener(
                    new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The input is cleared only on success, so text that failed to save
                            // stays in the field for a retry.
                            if(task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(), "Ok. Cadastrado!", Toast.LENGTH_SHORT).show();
                                // Atualizando a edition com vazio, caso o usuário queira inserir outro item
                                mNewChecklistItemText.setText("");
                            }
                            else
                                Toast.makeText(getApplicationContext(), "falha ao tentar incluir no banco de dados", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
    }

    /**
     * INVISIBLE hides the name field and add button but keeps their space, so the layout does not
     * shift.
     */
    private void showNameChecklistText() {
        //configuração da UI para esta activity
        mNameChecklistText.setVisibility(View.VISIBLE);
        mNameChecklistText.setText(mChecklist);
        // Uma vez criado um checklist ele pode ser excluído
        mDelChecklistButton.setVisibility(View.VISIBLE);
        // Como a checklist já está pronta não precisamos mais visualizar o campo de inclusão de nome do checklist e os botão add checklist
        mNewChecklistText.setVisibility(View.INVISIBLE);
        mAddChecklistButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The checklist's own status is written first. Its items are changed only after that write
     * succeeds, so a failed parent write leaves every item untouched.
     */
    private void changeStatusCheckListDataBase(final String status) {

        // Acessa o banco de dados de CheckLists e muda o status
        rootReference.child("CheckLists").child(idCheckList).child("status").setValue(status).addOnCompleteListener(
                new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Ok. pronto!", Toast.LENGTH_SHORT).show();

                            // Restoring sets every item to "true", including items that were
                            // removed one by one earlier.
                            changeStatusCheckListAllItensDataBase(idCheckList, status);
                            // Configurações dos botões
                            if (!status.equals("true"))
                            showChecklists();
                            else {
                                // Reactivation keeps the user on this screen and swaps restore for
                                // delete. Deactivation leaves the screen.
                                mDelChecklistButton.setVisibility(View.VISIBLE);
                                mRestoreChecklistButton.setVisibility(View.GONE);
                            }
                        }
                        else
                            Toast.makeText(getApplicationContext(), "falha ao tentar remover no banco de dados", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * This finishes first and then opens the list screen as a fresh start, rather than only
     * returning to an earlier one.
     */
    private void showChecklists() {
        finish();
        Intent intent = new Intent(CheckListActivity.this, CheckListsActivity.class);
        startActivity(intent);
    }

    //****************** CHECK LIST ITENS METHODS  *********************************

    // construindo a lista de checklist itens
    private void buildCheckListItens() {

        // Only one item listener stays: the one of an earlier call is removed first.
        if (mCheckListItensListener != null)
            mCheckListItensDatabase.removeEventListener(mCheckListItensListener);
        // Acessando o banco de dados a partir do caminho ($CheckListItens/idCheckList)
        mCheckListItensDatabase = rootReference.child("CheckListItens").child(idCheckList);
        mCheckListItensListener = mCheckListItensDatabase.addValueEventListener(new ValueEventListener() {

            // The listener stays attached until onStop, so this runs once at the start and again
            // after every change under the path. Removed items therefore disappear and new ones
            // appear without a manual refresh. Only items whose status is "true" are kept.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cria lista
                mCheckListItens = new ArrayList<CheckListItem>();

                // Recorre como um loop
                for (DataSnapshot checkListItemSnapshot : dataSnapshot.getChildren()) {
                    // Obtem um resultado de um checkListItem do obj
                    CheckListItem checkListItem = checkListItemSnapshot.getValue(CheckListItem.class);

                    // para que a lista exiba somente CheckListItens validos (status = true)
                    if ((checkListItem != null) && (checkListItem.getStatus().equals("true")))
                        mCheckListItens.add(checkListItem);
                }

                // Constrói o adaptador e o relacionamento entre a lista e a conversão da informação
                CheckListAdapter mAdapter = new CheckListAdapter();
                // A new adapter is built on every change, so row positions always index the newest
                // list.
                mCheckListItensList.setAdapter(mAdapter);
            }

            // On a read failure the list keeps showing its last contents.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    // alterando o status de um único checklist item da lista
    private void changeStatusCheckListItemDataBase(String idCheckList, String id, String status) {

        // Acessando o banco de dados a partir do caminho ($CheckListItens / idCheckList / idCheckListItem)
        rootReference.child("CheckListItens").child(idCheckList).child(id).child("status").setValue(status).addOnCompleteListener(
                new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Each call shows its own toast. Deactivating a checklist with 3 items
                        // shows 1 toast for the checklist plus 3 for the items.
                        if(task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Ok. Pronto!!", Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(getApplicationContext(), "falha ao tentar remover no banco de dados", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Reads the items once instead of listening, so the per-item writes it triggers do not call it
     * again. The status is then written to every stored item, whatever its current value.
     */
    private void changeStatusCheckListAllItensDataBase(final String idCheckList, final String status) {

        // Acessando o banco de dados a partir do caminho ($CheckListItens/idCheckList)
        rootReference.child("CheckListItens").child(idCheckList).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cria lista
                mCheckListItens = new ArrayList<CheckListItem>();

                // Recorre como um loop
                for (DataSnapshot checkListItemSnapshot : dataSnapshot.getChildren()) {
                    // Obtem um resultado de um checkListItem do obj
                    CheckListItem checkListItem = checkListItemSnapshot.getValue(CheckListItem.class);

                    // Atualiza o status de todos os checklistItens
                    if (checkListItem != null) {
                        // The item id comes from the stored object, not from the snapshot key.
                        String idItem = checkListItem.getId();
                        changeStatusCheckListItemDataBase(idCheckList,idItem,status);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    //  Criando a classe adapter para preencher o layout com informações programaticamente
    public class CheckListAdapter extends BaseAdapter {

        /**
         * Reads mCheckListItens directly, so the list must be non-null before this adapter is
         * attached.
         */
        @Override
        public int getCount() {
            return mCheckListItens.size();
        }

        @Override
        public Object getItem(int i) {
            return mCheckListItens.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids are not stable when the list is rebuilt.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            final View mView;

            // Recycled rows are reused, and only new rows are inflated.
            if (view == null){
                // Convertendo o view (custom_check_list_itens.xml)
                mView = getLayoutInflater().inflate(R.layout.custom_check_list_itens, null);
            }
            else {
                mView = view;
            }

            // identificando os componentes do custom_check_list_itens
            final CircleImageView checkListItemImageView = mView.findViewById(R.id.check_list_item_image);
            final TextView checkListItemNameView = mView.findViewById(R.id.check_list_item_text);
            // The delete listener is set on every bind, because a recycled row would otherwise
            // keep the listener for its old position.
            final Button checkListItemButton = mView.findViewById(R.id.check_list_item_delete_button);

            //criando o evento no botão com um evento já associado ao objeto checklist
            checkListItemButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //Chama um método para mudar o status false do checklist item
                    changeStatusCheckListItemDataBase(mCheckListItens.get(i).getIdCheckList(), mCheckListItens.get(i).getId(),"false");
                }
            });
            // ajustando os dados dos components
            checkListItemNameView.setText(mCheckListItens.get(i).getItem());
            // ajustando a imagem via library picasso
            Picasso.get().load(R.drawable.ic_chevron_right_gray_24dp)
                    .resize(120, 120).centerCrop()
                    .placeholder(R.drawable.ic_chevron_right_gray_24dp)
                    .error(R.drawable.ic_chevron_right_gray_24dp)
                    .into(checkListItemImageView);

            return mView;
        }
    }

    //****************** DIALOGBOX CHECKLIST METHODS  *********************************
    private void  buildDialogBoxCheckList() {
        // Sets the dialog content that both dismiss buttons and the delete button are looked up
        // in.
        dialog.setContentView(R.layout.fragment_check_list_popup);
        ImageView closePopup = (ImageView) dialog.findViewById(R.id.check_list_popup_close_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.check_list_cancel_button);
        closePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showConfirmDeleteCheckList() {
        // The delete listener is reassigned each time the dialog opens, which replaces the
        // previous one.
        Button deleteButton = (Button) dialog.findViewById(R.id.check_list_delete_button);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Alterando o status para inativo - false para o checklist
                changeStatusCheckListDataBase("false");
                dialog.dismiss();
            }
        });
        // A transparent window background keeps the dialog's default frame from showing behind the
        // popup layout.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

}
