package com.belnevio.fm.ui.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belnevio.fm.data.api.AppUpdateManager
import com.belnevio.fm.data.model.AppUpdateInfo
import com.belnevio.fm.data.model.CustomScenarioMode
import com.belnevio.fm.data.model.DownloadState
import com.belnevio.fm.data.model.RadioStation
import com.belnevio.fm.data.model.UpdateCheckResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode. coerceInputValues
     * replaces nulls in non-null fields and unknown enum values with the property defaults instead
     * of failing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * All scenario data shares this one private preferences file, stored under separate keys.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("custom_scenarios_prefs", Context.MODE_PRIVATE)
    private val _deletedDefaultScenarios = MutableStateFlow<Set<String>>(emptySet())

    // 图片缓存大小（字节）
    private val _imageCacheSizeBytes = MutableStateFlow<Long>(0L)
    val imageCacheSizeBytes: StateFlow<Long> = _imageCacheSizeBytes.asStateFlow()

    fun refreshCacheSize() {
        viewModelScope.launch(Dispatchers.IO) {
            val cacheDir = File(getApplication<Application>().cacheDir, "image_cache")
            val size = if (cacheDir.exists()) {
                cacheDir.walkTopDown()
                    .filter { it.isFile }
                    .map { it.length() }
                    .sum()
            } else {
                0L
            }
            _imageCacheSizeBytes.value = size
        }
    }

    /**
     * Runs on the calling thread, unlike refreshCacheSize. Returns the byte count measured before
     * deletion. When the folder is absent it returns 0 and creates nothing.
     */
    fun clearImageCache(): Long {
        val cacheDir = File(getApplication<Application>().cacheDir, "image_cache")
        val oldSize = if (cacheDir.exists()) {
            cacheDir.walkTopDown()
                .filter { it.isFile }
                .map { it.length() }
                .sum()
        } else {
            0L
        }
        if (cacheDir.exists()) {
            cacheDir.deleteRecursively()
            // The folder is recreated empty so later cache writes can still use it.
            cacheDir.mkdirs()
        }
        _imageCacheSizeBytes.value = 0L
        return oldSize
    }

    // 应用更新管理器
    val updateManager = AppUpdateManager(application)

    // 版本检查结果（observable state）
    private val _updateCheckResult = MutableStateFlow<UpdateCheckResult>(UpdateCheckResult.Idle)
    val updateCheckResult: StateFlow<UpdateCheckResult> = _updateCheckResult.asStateFlow()

    // 下载状态（observable state）
    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    // 是否显示更新弹窗
    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog.asStateFlow()

    // 获取当前版本信息
    fun getCurrentVersionName(): String = updateManager.getCurrentVersionName()
    fun getCurrentVersionCode(): Int = updateManager.getCurrentVersionCode()

    // 检查更新（isManual = true 表示手动检查）
    fun checkForUpdates(isManual: Boolean = false) {
        viewModelScope.launch {
            // Observers see Checking until checkUpdate returns, then the result.
            _updateCheckResult.value = UpdateCheckResult.Checking
            val result = updateManager.checkUpdate(isManual)
            _updateCheckResult.value = result
            // 如果有新版本，自动显示弹窗
            if (result is UpdateCheckResult.HasUpdate) {
                // The dialog is only ever opened here. dismissUpdateDialog is what closes it.
                _showUpdateDialog.value = true
            }
        }
    }

    // 开始下载更新
    fun startDownloadUpdate(info: AppUpdateInfo) {
        viewModelScope.launch {
            // Resets progress to zero so a retry does not show the previous run's numbers.
            _downloadState.value = DownloadState.Downloading(0f, 0, 0)
            val result = updateManager.downloadApk(info) { percent, downloaded, total ->
                _downloadState.value = DownloadState.Downloading(percent, downloaded, total)
            }
            result.fold(
                onSuccess = { file ->
                    _downloadState.value = DownloadState.Completed(file)
                    updateManager.installApk(file)
                },
                onFailure = { error ->
                    _downloadState.value = DownloadState.Error(error.message ?: "下载失败")
                }
            )
        }
    }

    // 安装 APK
    fun installApk(file: File) {
        updateManager.installApk(file)
    }

    // 关闭更新弹窗
    fun dismissUpdateDialog() {
        _showUpdateDialog.value = false
    }

    // 场景电台映射：scenarioKey -> 电台列表
    private val _scenarioStationOverrides = MutableStateFlow<Map<String, List<RadioStation>>>(emptyMap())
    val scenarioStationOverrides: StateFlow<Map<String, List<RadioStation>>> = _scenarioStationOverrides.asStateFlow()

    // 场景排序（存储场景 Key/ID 的排列顺序）
    private val _scenarioOrder = MutableStateFlow<List<String>>(emptyList())
    val scenarioOrder: StateFlow<List<String>> = _scenarioOrder.asStateFlow()

    private fun loadScenarioStationOverrides() {
        val saved = prefs.getString("saved_scenario_stations", null) ?: return
        // Unreadable JSON is ignored, so the flow keeps its previous value (empty at startup) and
        // the stored string is left as is.
        try {
            _scenarioStationOverrides.value = json.decodeFromString(
                MapSerializer(String.serializer(), ListSerializer(RadioStation.serializer())),
                saved
            )
        } catch (_: Exception) {}
    }

    private fun saveScenarioStationOverridesToPrefs() {
        try {
            prefs.edit().putString(
                "saved_scenario_stations",
                json.encodeToString(
                    MapSerializer(String.serializer(), ListSerializer(RadioStation.serializer())),
                    _scenarioStationOverrides.value
                )
            ).apply()
        } catch (_: Exception) {}
    }

    private fun loadScenarioOrder() {
        val saved = prefs.getString("saved_scenario_order", null) ?: return
        try {
            _scenarioOrder.value = json.decodeFromString(ListSerializer(String.serializer()), saved)
        } catch (_: Exception) {}
    }

    // 重新排序全部场景（传入所有场景的 Key/ID 有序列表）
    fun reorderAllScenarios(orderedKeys: List<String>) {
        // Memory is updated before the write, so the new order shows even if encoding fails.
        _scenarioOrder.value = orderedKeys
        try {
            prefs.edit().putString("saved_scenario_order", json.encodeToString(ListSerializer(String.serializer()), orderedKeys)).apply()
        } catch (_: Exception) {}
    }

    // 自定义场景列表
    private val _customScenarios = MutableStateFlow<List<CustomScenarioMode>>(emptyList())

    private fun loadCustomScenarios() {
        val saved = prefs.getString("saved_custom_scenarios", null) ?: return
        try {
            val loaded = json.decodeFromString(ListSerializer(CustomScenarioMode.serializer()), saved)
            // Entries whose id or title contains "canton" (any case), or whose title contains
            // "粤语", are dropped on every load.
            val filtered = loaded.filter { 
                !it.id.contains("canton", ignoreCase = true) && 
                !it.title.contains("canton", ignoreCase = true) && 
                !it.title.contains("粤语", ignoreCase = true)
            }
            _customScenarios.value = filtered
            // When anything was dropped, the trimmed list is written back, so those entries stay
            // out of storage as well as memory.
            if (filtered.size != loaded.size) {
                saveCustomScenariosToPrefs()
            }
        } catch (_: Exception) {}
    }

    private fun saveCustomScenariosToPrefs() {
        try {
            prefs.edit().putString("saved_custom_scenarios", json.encodeToString(ListSerializer(CustomScenarioMode.serializer()), _customScenarios.value)).apply()
        } catch (_: Exception) {}
    }

    // 保存自定义场景
    fun saveCustomScenario(
        title: String,
        iconEmoji: String,
        query: String = "",
        replaceId: String? = null,
        initialStation: RadioStation? = null
    ): String {
        val currentList = _customScenarios.value.toMutableList()
        
        // A null replaceId creates a new entry with a time-based id. An id that already exists
        // updates that entry in place.
        val idToReplace = replaceId ?: "mode_${System.currentTimeMillis()}"
        val existingIndex = currentList.indexOfFirst { it.id == idToReplace }
        
        val stations = if (existingIndex >= 0) {
            // An edited entry keeps its stations. initialStation is put first only if no station
            // with the same id is there yet.
            currentList[existingIndex].stations.toMutableList().apply {
                initialStation?.let {
                    if (none { s -> s.id == it.id }) {
                        add(0, it)
                    }
                }
            }
        } else {
            initialStation?.let { listOf(it) } ?: emptyList()
        }

        val updated = CustomScenarioMode(
            id = idToReplace,
            title = title,
            iconEmoji = iconEmoji,
            query = query,
            stations = stations
        )

        if (existingIndex >= 0) {
            currentList[existingIndex] = updated
        } else {
            // New scenarios go to the front of the list.
            currentList.add(0, updated)
        }
        _customScenarios.value = currentList
        saveCustomScenariosToPrefs()
        
        return idToReplace
    }

    // 创建自定义场景：支持多个电台
    fun createCustomScenario(
        title: String,
        iconKey: String,
        initialStations: List<RadioStation> = emptyList()
    ): String {
        // Only the first station goes through saveCustomScenario. With more than one, the whole
        // list then replaces it, so storage is written twice. For example, three stations are
        // saved as [A] and then as [A, B, C].
        val id = saveCustomScenario(
            title = title,
            iconEmoji = iconKey,
            initialStation = initialStations.firstOrNull()
        )
        if (initialStations.size > 1) {
            val currentList = _customScenarios.value.toMutableList()
            val index = currentList.indexOfFirst { it.id == id }
            if (index >= 0) {
                currentList[index] = currentList[index].copy(stations = initialStations)
                _customScenarios.value = currentList
                saveCustomScenariosToPrefs()
            }
        }
        return id
    }

    // 修改自定义场景的名称和图标
    fun updateCustomScenario(id: String, newTitle: String, newIconKey: String) {
        val currentList = _customScenarios.value.toMutableList()
        val index = currentList.indexOfFirst { it.id == id }
        if (index >= 0) {
            currentList[index] = currentList[index].copy(
                title = newTitle,
                iconEmoji = newIconKey
            )
            _customScenarios.value = currentList
            saveCustomScenariosToPrefs()
        }
    }

    // 更新自定义场景列表并持久化
    fun reorderCustomScenarios(newList: List<CustomScenarioMode>) {
        // The given list replaces the stored list as is. Entries left out are deleted.
        _customScenarios.value = newList
        saveCustomScenariosToPrefs()
    }

    // 删除自定义场景
    fun deleteCustomScenario(id: String) {
        val currentList = _customScenarios.value.toMutableList()
        currentList.removeAll { it.id == id }
        _customScenarios.value = currentList
        saveCustomScenariosToPrefs()
    }

    private fun loadDeletedDefaultScenarios() {
        // Falls back to an empty set when the key is missing or the call yields null.
        _deletedDefaultScenarios.value = prefs.getStringSet("deleted_default_scenarios", emptySet()) ?: emptySet()
    }
}
