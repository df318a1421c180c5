/*
 * Common RecyclerView adapter base over the generic ViewHolder type.
 */
package com.priberio.fakesms.view.base

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>()
