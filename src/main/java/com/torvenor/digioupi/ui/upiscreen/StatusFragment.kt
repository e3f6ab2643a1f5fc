/*
 * Fragment with no code of its own; it only shows the layout given to its constructor.
 */
package com.torvenor.digioupi.ui.upiscreen

import androidx.fragment.app.Fragment
import binding.Layouts

class StatusFragment : Fragment(Layouts.status)
