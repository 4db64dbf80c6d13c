/*
 * Lists voters by avatar and shortened name. The rows come either from User objects passed in
 * directly or from user ids resolved within a classroom. The Intent's "classroomId" extra picks
 * the path in onPrepareData. Without it, the "voters" extra is a User list mapped straight to
 * Voter rows. With it, the extra is an id list: each id is looked up in the user cache on a
 * background thread, misses get the NullUser placeholder and one fetch request, and a subscription
 * to observed user lists later swaps real users into the placeholders and redraws.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.CommonUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.model.NullUser;
import com.ixravel.logic.model.User;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.RxSchedulers;

import welvevio.lang.helper.Strings;

public class CheckVotersActivity extends BaseActivity {

    /**
     * Set only by the id-based starter; its presence selects id resolution over direct users.
     */
    private String classroomId;

    private String title = "";

    private VoterAdapter adapter;

    /**
     * The list is cast to Serializable for the Bundle, so it must be a serializable implementation
     * such as ArrayList or the cast throws ClassCastException; no classroomId extra is put, which
     * sends onPrepareData down the direct-user path.
     */
    public static void start(Context context, String title, List<User> list){
        Intent intent = new Intent(context, CheckVotersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("voters", (Serializable) list);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Same Serializable requirement as the other starter; the added classroomId extra makes
     * onPrepareData read "voters" as ids rather than User objects.
     */
    public static void start(Context context,String classroomId, String title, List<String> list){
        Intent intent = new Intent(context, CheckVotersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("classroomId", classroomId);
        bundle.putString("title", title);
        bundle.putSerializable("voters", (Serializable) list);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.check_voters_activity);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            classroomId = bundle.getString("classroomId");
            title = bundle.getString("title");
            // Both starters store different element types under the same "voters" key, so this
            // check must match the starter used; the unchecked casts below do not verify the
            // elements.
            if (Strings.isEmpty(classroomId)) {
                List<User> list = (List<User>) bundle.getSerializable("voters");
                loadFromUsers(list);
            } else {
                List<String> list = (List<String>) bundle.getSerializable("voters");
                // The lookup fills the rows and requests missing users; loadVoters then listens
                // for user lists that can fill the placeholders left by that lookup.
                loadUsersByIds(list);
                loadVoters();
            }
        }

        setupTitleBar();
    }

    /**
     * Each user list emitted by the facade goes to matchUsers; the subscription is handed to
     * addDisposable so the activity tracks it with its others.
     */
    private void loadVoters() {
        addDisposable(ClassroomUserFacade.getInstance().observeUsers().subscribe(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object responseData) {
                List<User> list = (List<User>) responseData;
                handleUsers(list);
            }

            private void handleUsers(List<User> list) {
                matchUsers(list);
            }
        }));
    }

    private void setupTitleBar() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitleText(title);
        titleView.showBackBtn().setBackBtnOnClick(view -> finish());
    }

    /**
     * Builds the RecyclerView and adapter on the first call. Later calls keep the adapter's
     * existing list and only notify it, so updates must mutate that list in place, as matchUsers
     * does. Does nothing once the activity is destroyed.
     */
    private void showVoters(final List<Voter> voters) {
        if (!isActivityDestroyed()) {
            if (adapter == null) {
                final RecyclerView recyclerView = findViewById(R.id.recycler_view);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                adapter = new VoterAdapter(voters);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans the adapter's rows on a background thread and replaces each NullUser placeholder,
     * found by reference, with the user from the given list whose id matches the row id. The main
     * thread redraws only if a row changed: rows [u1, placeholder "7"] and an incoming list
     * holding user "7" fill the second row and trigger one refresh.
     */
    private void matchUsers(List<User> users) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                List<Voter> list = adapter.getData();
                User user;
                boolean changed = false;
                for (Voter vote : list) {
                    if (vote.user == NullUser.singleton) {
                        user = CommonUtils.findFirstMatch(users, vote.id, User::getId);

                        if (user != null) {
                            vote.user = user;
                            changed = true;
                        }
                    }
                }
                emitter.onNext(changed);
            }
        }).compose(RxSchedulers.backgroundToMain()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                if (result) {
                    showVoters(adapter.getData());
                }
            }
        });
    }

    private void loadUsersByIds(List<String> ids) {
        Observable.create(new ObservableOnSubscribe<List<Voter>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Voter>> emitter) throws Exception {
                // Collected inside the transformer so all cache misses go out in a single fetch
                // request after mapping.
                final List<String> failedIds = new ArrayList<>();
                List<Voter> voters = ContentUtils.mapList(ids, new Transformer<String, Voter>() {
                    @Override
                    public Voter transform(String value) {
                        Voter voter = new Voter(value);
                        User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(value, classroomId);
                        if (user != null) {
                            voter.user = user;
                        } else {
                            // The shared placeholder keeps convert from dereferencing null and
                            // marks the row for matchUsers to fill later.
                            voter.user = NullUser.singleton;
                            failedIds.add(value);
                        }
                        return voter;
                    }
                });

                if (!failedIds.isEmpty()) {
                    // fetch the users that are not cached yet
                    ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, failedIds));
                }

                // If mapList returns null nothing is emitted and no list is shown.
                if (voters != null) {
                    emitter.onNext(voters);
                }
            }
        }).compose(RxSchedulers.backgroundToMain()).subscribe(new Consumer<List<Voter>>() {

            @Override
            public void accept(List<Voter> voters) throws Exception {
                if (!isActivityDestroyed()) {
                    showVoters(voters);
                }
            }
        });
    }

    /**
     * Wraps each passed User in a Voter whose id stays null; no cache lookup or fetch happens on
     * this path.
     */
    private void loadFromUsers(List<User> list) {
        Observable.create(new ObservableOnSubscribe<List<Voter>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Voter>> emitter) throws Exception {
                List<Voter> voters = ContentUtils.mapList(list, new Transformer<User, Voter>() {
                    @Override
                    public Voter transform(User value) {
                        return new Voter(value);
                    }
                });

                if (voters != null) {
                    emitter.onNext(voters);
                }
            }
        }).compose(RxSchedulers.backgroundToMain()).subscribe(new Consumer<List<Voter>>() {
            @Override
            public void accept(List<Voter> voters) throws Exception {
                showVoters(voters);
            }
        });
    }

    /**
     * One row: id is set only by the id constructor and user only by the User constructor, until
     * loadUsersByIds or matchUsers assigns a user to an id row.
     */
    public static class Voter {
        User user;

        String id;

        Voter(String id) {
            this.id = id;
        }

        Voter(User user) {
            this.user = user;
        }
    }

    class VoterAdapter extends BaseQuickAdapter<Voter, BaseViewHolder> {

        VoterAdapter(List<Voter> data) {
            super(R.layout.item_voters, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Voter item) {
            String userName = item.user.getDisplayName();
            ImageLoaderUtils.loadAvatar(CheckVotersActivity.this, item.user.getAvatar(), (ImageView) helper.getView(R.id.avatar));
            // Names longer than eight characters are cut to eight plus an ellipsis, so a
            // ten-character name shows its first eight characters followed by "..."; item.user
            // must be non-null here.
            if (userName.length() > 8) {
                userName = userName.substring(0, 8) + "...";
            }
            helper.setText(R.id.user_name, userName);
        }
    }


}
