/*
 * Runs a three-screen calibration for the connected Bluetooth device, with the field step choosing
 * both the instructions shown and what btn_next does. Step 1 sends two electric-check commands, at
 * Half and then TwoOfThree, with the flag false. Step 2 sends the same pair with the flag true,
 * then readStep makes four local-check queries and compares their results. A passing comparison
 * shows the final screen and sends a reboot command. Any failed reply, timed-out reply or failed
 * comparison goes through completeFailed, which closes the screen, so the whole sequence must
 * succeed in one pass.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.ElectricCheckCallBack;
import com.misalin.teabuddy.ble.callback.LocalCheckCallBack;
import com.misalin.teabuddy.utils.ToastUtils;
import com.vise.log.ViseLog;

public class CalibrateActivity extends MyActivity {
    @BindView(R.id.tv_step)//1/3
            TextView tv_step;
    @BindView(R.id.tv_tip)
            TextView tv_tip;
    @BindView(R.id.iv_step)//步骤图片
            ImageView iv_step;
    @BindView(R.id.btn_next)//下一步
            Button btn_next;

    /**
     * Current screen, 1 to 3; only success callbacks advance it, so a failure never leaves it in
     * between.
     */
    int step;

    /**
     * Characteristic UUID that initData subscribes to for indications before any calibration
     * command can be sent.
     */
    final String UUID_Indicate = "0000fec8-0000-1000-8000-00805f9b34fb";

    @OnClick({R.id.btn_next})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only btn_next is bound to this handler, so any other id does nothing.
        if (id == R.id.btn_next) {
            nextActon();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calibrate;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
    }

    @Override
    protected void initData() {
        // step is set before updateStepUI so the first screen shows; the subscription passes a
        // null callback, so nothing in this class reacts to indicated data.
        step = 1;
        updateStepUI();
        App.getInstance().bleDevice.addNotifyOrIndicateOperation(UUID_Indicate, true, null);
    }

    private void updateStepUI() {
        // Steps 1 and 2 swap image, tip and counter; step 3 hides the image with INVISIBLE, which
        // keeps its layout space, and relabels the button, while a step outside 1 to 3 changes
        // nothing.
        if (step == 1) {
            iv_step.setImageResource(R.drawable.img_calibrate_1);
            tv_tip.setText("请确保壶内无水无茶叶\n即空杯状态后点击下一步");
            tv_step.setText("1/3");
        } else if (step == 2) {
            iv_step.setImageResource(R.drawable.img_calibrate_2);
            tv_tip.setText("请往壶内加入150ml冷水\n然后点击下一步");
            tv_step.setText("2/3");
        } else if (step == 3) {
            iv_step.setVisibility(View.INVISIBLE);
            tv_tip.setText("校准完成\n赶紧泡一泡茶试一试吧");
            tv_step.setText("3/3");
            btn_next.setText("我知道了");
        }
    }

    private void nextActon() {
        if (step == 1) {
            showLoading();
            // The flag is false for both commands of the empty-pot step; the step 2 branch repeats
            // the same two positions with true.
            App.getInstance().bleDevice.sendQueryElectricCheckCmd(false, MyDevice.WaterPosition.Half, new ElectricCheckCallBack() {
                @Override
                public void onSuccess(int value) {
                    // The 400 ms gap before the TwoOfThree command is slept on a new thread, so
                    // the wait does not block the thread that delivered this callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(400);
                                App.getInstance().bleDevice.sendQueryElectricCheckCmd(false, MyDevice.WaterPosition.TwoOfThree, new ElectricCheckCallBack() {
                                    @Override
                                    public void onSuccess(int value) {
                                        // Cancels any pending timeout, then on the UI thread hides
                                        // the loading indicator and moves to step 2; this is the
                                        // only place step becomes 2.
                                        removeCallbacks(overTimeRunnable);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showComplete();
                                                step = 2;
                                                updateStepUI();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                completeFailed("失败，请重试");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onOverTime() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                completeFailed("失败，请重试");
                                            }
                                        });
                                    }
                                });
                            } catch (InterruptedException e) {
                                // If the sleep is interrupted, the TwoOfThree command is never
                                // sent and no callback follows.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure or timeout of either step 1 command ends calibration
                            // through completeFailed; no retry is made here.
                            completeFailed("失败，请重试");
                        }
                    });
                }

                @Override
                public void onOverTime() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeFailed("失败，请重试");
                        }
                    });
                }
            });

        } else if (step == 2) {
            showLoading();
            App.getInstance().bleDevice.sendQueryElectricCheckCmd(true, MyDevice.WaterPosition.Half, new ElectricCheckCallBack() {
                @Override
                public void onSuccess(int value) {
                    removeCallbacks(overTimeRunnable);
                    // Each later command, and readStep, starts 400 ms after the previous success
                    // through postDelayed, matching the gap step 1 gets from Thread.sleep.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            App.getInstance().bleDevice.sendQueryElectricCheckCmd(true, MyDevice.WaterPosition.TwoOfThree, new ElectricCheckCallBack() {
                                @Override
                                public void onSuccess(int value) {
                                    removeCallbacks(overTimeRunnable);
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // readStep starts only after both flag-true electric
                                            // checks have succeeded.
                                            readStep();
                                        }
                                    }, 400);
                                }

                                @Override
                                public void onFailed() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On these two inner failure paths
                                            // dismissProgressDialog runs before completeFailed;
                                            // the outer failure paths call completeFailed alone.
                                            dismissProgressDialog();
                                            completeFailed("失败，请重试");
                                        }
                                    });
                                }

                                @Override
                                public void onOverTime() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            completeFailed("失败，请重试");
                                        }
                                    });
                                }
                            });
                        }
                    }, 400);
                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeFailed("失败，请重试");
                        }
                    });
                }

                @Override
                public void onOverTime() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeFailed("失败，请重试");
                        }
                    });
                }
            });

        } else if (step == 3) {
            // On step 3 the button only closes the screen; no further command is sent.
            finish();
        }
    }

    /**
     * Results of the four local checks in readStep, in order: flag false at Half, false at
     * TwoOfThree, true at Half, true at TwoOfThree. They are fields because each arrives in a
     * separate nested callback and all four are compared in the last one.
     */
    int value1, value2, value3, value4;

    private void readStep() {
        // Clears and then re-arms one 10 s timeout for the whole chain of four queries. Only the
        // last query's success removes it, so a chain that takes longer than 10 s fails even when
        // every reply arrives.
        removeCallbacks(overTimeRunnable);
        postDelayed(overTimeRunnable, 10000);
        App.getInstance().bleDevice.sendQueryLocalCheckCmd(false, MyDevice.WaterPosition.Half, new LocalCheckCallBack() {
            @Override
            public void onSuccess(int value) {
                value1 = value;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().bleDevice.sendQueryLocalCheckCmd(false, MyDevice.WaterPosition.TwoOfThree, new LocalCheckCallBack() {
                            @Override
                            public void onSuccess(int value) {
                                value2 = value;
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.getInstance().bleDevice.sendQueryLocalCheckCmd(true, MyDevice.WaterPosition.Half, new LocalCheckCallBack() {
                                            @Override
                                            public void onSuccess(int value) {
                                                value3 = value;
                                                postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        App.getInstance().bleDevice.sendQueryLocalCheckCmd(true, MyDevice.WaterPosition.TwoOfThree, new LocalCheckCallBack() {
                                                            @Override
                                                            public void onSuccess(int value) {
                                                                value4 = value;
                                                                removeCallbacks(overTimeRunnable);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        showComplete();
                                                                        ViseLog.e("value1:" + value1 + " value2:" + value2 + " value3:" + value3 + " value4:" + value4);
                                                                        // Passes only when each flag-true reading is
                                                                        // strictly greater than the flag-false reading at
                                                                        // the same position. For example, value1 100, value3
                                                                        // 180, value2 90 and value4 170 give step 3, while
                                                                        // value4 90 fails because it is not above 90.
                                                                        if (value1 < value3 && value2 < value4) {
                                                                            step = 3;
                                                                            updateStepUI();
                                                                            // The reboot command is sent only after a passing
                                                                            // comparison, once the step 3 screen is shown.
                                                                            App.getInstance().bleDevice.sendReboot();
                                                                        } else {
                                                                            completeFailed("");
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onFailed() {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Each failure in the four-query chain hides the
                                                                        // loading indicator before closing the screen
                                                                        // through completeFailed.
                                                                        showComplete();
                                                                        completeFailed("失败，请重试");
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onOverTime() {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        showComplete();
                                                                        completeFailed("失败，请重试");
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                }, 400);
                                            }

                                            @Override
                                            public void onFailed() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showComplete();
                                                        completeFailed("失败，请重试");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onOverTime() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showComplete();
                                                        completeFailed("失败，请重试");
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }, 400);
                            }

                            @Override
                            public void onFailed() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showComplete();
                                        completeFailed("失败，请重试");
                                    }
                                });
                            }

                            @Override
                            public void onOverTime() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showComplete();
                                        completeFailed("失败，请重试");
                                    }
                                });
                            }
                        });
                    }
                }, 400);
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        completeFailed("失败，请重试");
                    }
                });
            }

            @Override
            public void onOverTime() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        completeFailed("失败，请重试");
                    }
                });
            }
        });
    }

    //校准超时
    Runnable overTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 10 s after readStep arms it unless removed first, and ends the screen the same
            // way a failed reply does.
            showComplete();
            completeFailed("");
        }
    };

    private void completeFailed(String tip) {
        // The dialog text is fixed and shown for 2000 ms, and finish follows at once, so every
        // failure path leaves the screen and a new attempt starts again at step 1.
        ToastUtils.showToastDialog(CalibrateActivity.this, "校准失败，请重试", 2000);
        finish();
    }
}
