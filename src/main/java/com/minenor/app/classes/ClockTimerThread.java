/*
 * Background loop that, every 500 ms while rodar is true, posts a task to the activity's UI
 * thread. That task refreshes the adapter's counters and carries out any removal the adapter has
 * queued in key2delete. All work on the adapter, RecyclerView and page indicator runs on the UI
 * thread; this thread only schedules and sleeps. setRodar(false) ends the loop after the current
 * sleep, because rodar is volatile and checked at the top of each pass.
 */
package com.minenor.app.classes;

import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.activitys.PrincipalActivity;
import com.minenor.app.adapters.TimerMainMultiplosAdapter;

import de.zalrilor.android.library.pageindicatorview.PageIndicatorView;

public class ClockTimerThread  extends Thread {

    private volatile boolean rodar = true;
    private PrincipalActivity activity;
    private TimerMainMultiplosAdapter adapter;
    private RecyclerView recyclerView;
    private PageIndicatorView pageIndicator;

    public ClockTimerThread(
            PrincipalActivity activity,
            RecyclerView recyclerView,
            TimerMainMultiplosAdapter adapter,
            PageIndicatorView pageIndicator
    ) {
        this.adapter = adapter;
        this.activity = activity;
        this.pageIndicator = pageIndicator;
        this.recyclerView = recyclerView;
    }

    public boolean isRodar() {
        return rodar;
    }

    public void setRodar(boolean rodar) {
        this.rodar = rodar;
    }

    @Override
    public void run() {
        super.run();
        System.out.println("]]]>>> THR PRINC: init");
        while (rodar){

            if (adapter != null){
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.atualizaContadores();
                        // The pending key is cleared right after removal so the next tick does not
                        // remove it again. The view then returns to the first page, and the
                        // indicator's page count is set to the new size.
                        if (adapter.getKey2delete() != null){
                            try {
                                adapter.estacionamentos.remove(adapter.getKey2delete());
                                adapter.setKey2delete(null);
                                recyclerView.scrollToPosition(0);
                                pageIndicator.setCurrentPage(0, false);
                                pageIndicator.setPageCount(adapter.estacionamentos.size());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            try {
                // An interrupt is caught and printed and the loop carries on, so only rodar ends
                // it.
                ClockTimerThread.sleep(500);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        System.out.println("]]]>>> THR PRINC: end");
    }
}
